package pl.brinevel.data;

public class Constants
{
	/**
	 * Base endpoint, overridable with the system property brinevel.backend. Callers append
	 * "?oper=..." to select the operation.
	 */
	public static final String backend_address = System.getProperty("brinevel.backend", "https://patterns-backend.example/cross_stitch.php");
}
