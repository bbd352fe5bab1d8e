/*
 * Singleton that starts configuration work. loadConfig forces the constants singleton to be built,
 * which fetches the server settings. The two HTTP methods each create a new login or close job and
 * schedule it with JOB_DELAY_TIME (100) as the delay.
 */
package kr.lanvalia.emateon.configure.conf;

import kr.lanvalia.emateon.http.CloseHttpJob;
import kr.lanvalia.emateon.http.LoadHttpJob;

public class Configuration {

	public static Configuration INSTANCE = new Configuration();
	
	private Configuration() {
	}
	
	public static Configuration getInstance() {
		return Configuration.INSTANCE;
	}
	
	public void loadConfig() {
		// creating the constants instance reads the server configuration
		EmateOnConstant.getInstance();
	}
	
	public void loginHttpMng() {
		LoadHttpJob http = new LoadHttpJob("LoadHttpJob");
		http.schedule(EmateOnConstant.JOB_DELAY_TIME);
	}
	
	public void closeHttpMng() {
		CloseHttpJob http = new CloseHttpJob("closeHttpMng");
		http.schedule(EmateOnConstant.JOB_DELAY_TIME);
	}
}
