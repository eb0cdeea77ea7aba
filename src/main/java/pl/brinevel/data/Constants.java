package pl.brinevel.data;

public class Constants
{
	/**
	 * Base endpoint. Callers append "?oper=..." to select the operation.
	 */
	public static final String backend_address = "https://patterns-backend.example/cross_stitch.php";
}
