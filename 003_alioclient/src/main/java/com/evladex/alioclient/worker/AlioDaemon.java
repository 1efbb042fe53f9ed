/*
 * Starts the client from the command line. It converts any plain config file, then loads each
 * config and builds its main, and starts every main only after all configs have loaded. Startup
 * messages are collected in a StringBuilder because no logger exists until a config is read, and
 * they are replayed into each config's main log. Any setup failure prints an error and exits with
 * status 1 before any main is started.
 */
package com.evladex.alioclient.worker;

import com.evladex.common.AlioConfig;
import com.evladex.alioclient.log.AlioLogFactory;
import com.evladex.broadcastClient.log.BroadcastLogFactory;
import com.evladex.broadcastClient.worker.BroadcastMain;
import com.evladex.common.AlioUtil;

import java.io.File;
import java.util.ArrayList;

import ch.qos.logback.classic.Logger;

/**
 * Entry point. Each argument is a config path without extension, and one AlioMain is built for
 * each, or a BroadcastMain for a config with USE_BROADCAST=Y.
 */
public class AlioDaemon {
	private ArrayList<AlioMain> mains;
	private ArrayList<BroadcastMain> broadcastMains = new ArrayList<BroadcastMain>();
	private static final String SYSTEMTIME = "[SYSTEM TIME]:";

	private void doBegin(String[] args) throws Exception {
		
		AlioLogFactory.createConsoleLog(); // AlioConfig reports decryption errors to it
		Logger mainLog = null;
		StringBuilder initLog = null;
		ArrayList<String> conf_files = new ArrayList<String>();
		// The buffer is never cleared, so each later config's log also receives every earlier
		// line.
		initLog= new StringBuilder();

        initLog.append("[INFO] BizClient Start   ")
		.append(SYSTEMTIME)
		.append(AlioUtil.getDateForLog());

		
        initLog.append(AlioUtil.NEW_LINE)
               .append("[INFO] args.length=")
       		   .append(args.length)
       		   .append("  " + SYSTEMTIME)
        	   .append(AlioUtil.getDateForLog());
        

		
		// 1. Check Configuration Files. conf ------> confx
		for (int i=0; i<args.length; i++) {
			String conf_file = args[i];

			
			
			File f = new File(conf_file+".conf");
            initLog.append(AlioUtil.NEW_LINE).append("[INFO] conf_File_name=")
    		       .append(conf_file)
    		       .append("  " + SYSTEMTIME)
    		       .append(AlioUtil.getDateForLog());
            
			// A plain .conf file is converted to .confx and then removed.
			if (f.isFile()) {
	            AlioConfig conf = new AlioConfig();
	            conf.saveConfigx(conf_file, initLog);
	            
	            // If the delete fails, the .conf stays and is converted again on the next start.
	            if(f.delete()){
	            	initLog.append(AlioUtil.NEW_LINE)
	        		.append("[OK] conf file delete")
	         		   .append(" " + SYSTEMTIME)
	         		   .append(AlioUtil.getDateForLog());
	            }
	            else{
	            	initLog.append(AlioUtil.NEW_LINE)
	        		.append("[OK] conf file Not delete")
	        		       .append("  " + SYSTEMTIME)
	        		       .append(AlioUtil.getDateForLog());
	            }
			}
				
			// Each argument is kept whether or not a .conf existed, so step 2 expects a .confx for
			// every one.
			conf_files.add(conf_file); // without extension.
		}
		
		// 2. If valid each conf files. Start.
		mains = new ArrayList<AlioMain>();
		// The first config with an invalid log setup throws, which aborts the whole startup even
		// if earlier configs were valid.
		for (int i=0; i<conf_files.size(); i++) {
			String conf_file = conf_files.get(i);
			AlioConfig conf = new AlioConfig();
			conf.getAllProperties(conf_file+".confx");
			// USE_BROADCAST=Y starts the broadcast client, with its own log factory.
			if (conf.getUSE_BROADCAST()) {
				BroadcastLogFactory blogf = BroadcastLogFactory.getInstance(conf);
				doInitLogging(blogf.getMainLog(), initLog, AlioUtil.NEW_LINE);
				if (!blogf.isValid()) throw new Exception(blogf.getMessages());
				broadcastMains.add(new BroadcastMain(conf, blogf));
				continue;
			}
			AlioLogFactory logf =AlioLogFactory.getInstance(conf);
			mainLog = logf.getMainLog();
			doInitLogging(mainLog,initLog,AlioUtil.NEW_LINE);
			if (logf.isValid()) {
				AlioMain main = new AlioMain(conf, logf);
				mains.add(main);
			} else {
				throw new Exception(logf.getMessages());
			}
		}
	}
	
    /**
     * init log 정리
     * @param mainLog
     * @param log
     * @param gubun
     */
    private void doInitLogging(Logger mainLog, StringBuilder log, String gubun) {
        // String.split treats the separator as a regular expression. Each line is trimmed before
        // logging, and the banner goes to both the log and standard output once per config.
        String[] lines = log.toString().split(gubun);
        for (int i=0; i<lines.length; i++) {
       	 mainLog.info(lines[i].trim());
        }
        mainLog.info("#### BizClient Start ####");
        
        System.out.println("#### BizClient Start ####");
        
        


    }
	private void doMain() {
		for (int i=0; i<mains.size(); i++) {
			AlioMain main = mains.get(i);
			main.start();
		}
		for (BroadcastMain main : broadcastMains) {
			main.start();
		}
	}

	public void start(String[] args) {
		try {
			this.doBegin(args);
		} catch(Exception ex) {
			System.out.println("[ERROR] Failed to Start the BizClient, "+ex.getMessage());
			System.exit(1);
		}
		this.doMain();
	}

	public void stop() {}

	public static void main(String[] args) {
		// Without arguments it prints usage and exits with status 0.
		if (1 > args.length) {
			System.out.println("Usage : java -jar biz_client_vxxxx.jar config/uds");
			System.exit(0);
		}
		AlioDaemon biz = new AlioDaemon();
		biz.start(args);
	}

}
