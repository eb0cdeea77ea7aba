/*
 * Holds app settings in one process-wide instance. Stitches-per-thread and language are read once
 * from a private SharedPreferences file when the instance is created. Their setters write back
 * with commit. The asset folder names and the version string are fixed values. getInstance passes
 * the application context to the constructor, so the settings file is opened through it.
 */
package pl.brinevel.configuration;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigManager
{
	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static ConfigManager _Instance = null;
	
	public static final String PREF_FILE_NAME = "PrefFile";
	
	private SharedPreferences preferences = null;
	
	private float _StitchesPerThread =  0.0f;
	/**
	 * Used when no StitchesPerThread value has been saved, and exposed through
	 * getDefaultStitchesPerThread.
	 */
	private float _DefaultStitchesPerThread = 800.0f;

	/**
	 * Folder names relative to the assets root; PatternSymbols loads its textures and font from
	 * the symbols folder.
	 */
	private String _ThreadsPath = "threads";
	private String _SymbolsPath = "symbols";
	
	private String _ApplicationLanguage = "";
	
	private String _ApplicationVersion = "1.0.0.0";
	
	private ConfigManager(Context ctx)
	{
		preferences = ctx.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		
		_StitchesPerThread =  preferences.getFloat("StitchesPerThread",_DefaultStitchesPerThread);
		
		// Falls back to "POL" when no language has been saved.
		_ApplicationLanguage = preferences.getString("ApplicationLanguage","POL");		
	}
	
	public static ConfigManager getInstance(Context ctx)
	{
		if(_Instance == null)
		{
			_Instance = new ConfigManager(ctx.getApplicationContext());
		}
		
		return _Instance;
	}
	
	public float getStitchesPerThread()
	{
		return _StitchesPerThread;
	}
	
	public void setStitchesPerThread(float Value)
	{
		// Non-positive values and the current value are ignored, so nothing is written in those
		// cases.
		if(Value > 0.0f && Value != _StitchesPerThread)
		{
			_StitchesPerThread = Value;
			
			SharedPreferences.Editor editor = preferences.edit();
			editor.putFloat("StitchesPerThread", Value);
			// commit writes to storage synchronously before returning.
			editor.commit();
		}
	}
	
	public float getDefaultStitchesPerThread()
	{
		return _DefaultStitchesPerThread;
	}
	
	public String getThreadsPath()
	{
		return _ThreadsPath;
	}
	
	public String getSymbolsPath()
	{
		return _SymbolsPath;
	}
	
	public String getApplicationLanguage()
	{
		return _ApplicationLanguage;
	}
	
	public void setApplicationLanguage(String Value)
	{
		if(Value != _ApplicationLanguage)
		{
			_ApplicationLanguage = Value;
			
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("ApplicationLanguage", Value);
			editor.commit();
		}
	}
	
	public String getApplicationVersion()
	{
		return _ApplicationVersion;
	}
}
