package de.fendedor.iais.kd.gridr.rsession;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

public class RSession {

	//Runtime
	private static Hashtable<String, Process> processes = new Hashtable<String, Process>();

	//Output-Properties
	private static Hashtable<String, CharBuffer> outputs = new Hashtable<String, CharBuffer>();
	private static Hashtable<String, Thread> outputThreads = new Hashtable<String, Thread>();

	//Error-Properties
	private static Hashtable<String, CharBuffer> errors = new Hashtable<String, CharBuffer>();
	private static Hashtable<String, Thread> errorThreads = new Hashtable<String, Thread>();

	//Users
	private static Hashtable<String, String> users = new Hashtable<String, String>();

	//The last id given, so that two calls in the same millisecond get different ids
	private static long lastId = 0;

	/**
	 * creates a R process and returns its id and the local username
	 */
	public static String init(String name) {
		String id;
		synchronized(users){
			lastId = Math.max(lastId + 1, System.currentTimeMillis());
			id = Long.toString(lastId);
		}
		String ret = null;
		
		try{
			//Get the username from the grid-map-file
            BufferedReader br = new BufferedReader(new FileReader("/etc/grid-security/grid-mapfile"));
            String temp;
            String username = null;
              while( (temp=br.readLine()) != null ){
                if(temp.trim().startsWith("\""+name+"\" ") || temp.trim().startsWith(name+" "))
                {
                      temp = temp.trim();
                      username = temp.substring(temp.lastIndexOf(" ") + 1);
                }
              }
              br.close();
              
              //If the user exists
              if(username != null)
              {
            	  //Return the local username instead of the given name
            	  name = username;
            	  
            	  //Create a new directory for the user
            	  users.put(id, username);
            	  if(Runtime.getRuntime().exec("/usr/bin/sudo -H -u "+username+" /bin/mkdir /home/"+username+"/"+id).waitFor() != 0)
            		  throw new IOException("Could not create /home/"+username+"/"+id);
            	  while(!new File("/home/"+username+"/"+id+"/").exists()){
            		  Thread.sleep(200);
            	  }
            	  Runtime.getRuntime().exec("/usr/bin/sudo -H -u "+username+" /bin/chmod 770 /home/"+username+"/"+id);
                
            	  //Prepare the process for starting R
            	  ProcessBuilder launcher = new ProcessBuilder("/usr/bin/sudo", "-H", "-u", username, "/usr/bin/R", "--no-save");
            	  launcher.directory(new File("/home/"+username+"/"+id+"/"));
            	  
            	  //Start the process and save it to the hashtable
            	  processes.put(id, launcher.start());

            	  //Allocate a buffer for output and save it to the hashtable
            	  outputs.put(id, CharBuffer.allocate(1024));
      
            	  //Start a new Thread for the method run() in class RemoteOutput:
            	  //Read from the process output-stream and write it into the CharBuffer
            	  outputThreads.put(id, new RemoteOutput(new BufferedReader(new InputStreamReader(processes.get(id).getInputStream())), outputs.get(id))); 
            	  outputThreads.get(id).start();

            	  //Allocate a buffer for error-output and save it to the hashtable
            	  errors.put(id, CharBuffer.allocate(1024));

            	  //Start a new Thread for the method run() in class RemoteOutput:
            	  //Read from the process error-stream and write it into the CharBuffer     	 
            	  errorThreads.put(id, new RemoteOutput(new BufferedReader(new InputStreamReader(processes.get(id).getErrorStream())), errors.get(id))); 
            	  errorThreads.get(id).start();
          
            	  //Return the process Id
            	  ret = id+"|"+name;
              }else
            	  ret = "User not found";
		}catch(IOException e){
			ret = e.getMessage();
		}catch(InterruptedException e){
			ret = e.getMessage();
		}
		return ret;
	}

	/**
	 * returns the current content of the output buffer for the given id
	 */
	public static String getOutput(String id) {
		String ret = null;
		try{
			synchronized(outputs.get(id)){
				int i = outputs.get(id).position();
				//Copy the first character from the buffer to return-variable
				if(i > 0){
					outputs.get(id).rewind();
					ret = Character.toString(outputs.get(id).get());
				}
				//Copy the remaining characters from the buffer to the return-variable
				while(outputs.get(id).position() < i){
					ret = ret + Character.toString(outputs.get(id).get());
				}
				//Make it possible to read from the buffer again
				outputs.get(id).rewind();
			}
		}catch(Exception e){
			ret = e.getMessage()+ "\nend_of_transmission";
		}
		//Returns the received characters
		if (ret == null) {
			ret= "end_of_transmission\n";
		}
		return ret;
	}

	/**
	 * writes the given input to the process and returns the current content of the error buffer
	 */
	public static String setInput(String id, String input){
		String ret = null;
		try{
			synchronized(errors.get(id)){
				int i = errors.get(id).position();
				//Copy the first character from the buffer to return-variable
				if(i > 0){
					errors.get(id).rewind();
					ret = Character.toString(errors.get(id).get());
				}
				//Copy the remaining characters from the buffer to the return-variable
				while(errors.get(id).position() < i){
					ret = ret + Character.toString(errors.get(id).get());
				}
				//Make it possible to read from the buffer again
				errors.get(id).rewind();
			}
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter( processes.get(id).getOutputStream() ));
			out.append(input);
			out.newLine();
			out.flush();
		} catch (IOException e1) {
			ret = e1.getLocalizedMessage() + "\n";
			for (int i = 0; i < e1.getStackTrace().length; i++) {
				ret = ret + e1.getStackTrace()[i]+"\n";
			}
		}
		return ret;
	}

	/**
	 * returns the current content of the error buffer for the given id
	 */
	public static String getError(String id) {
		String ret = null;
		try{
			synchronized(errors.get(id)){
				int i = errors.get(id).position();
				//Copy the first character from the buffer to return-variable
				if(i > 0){
					errors.get(id).rewind();
					ret = Character.toString(errors.get(id).get());
				}
				//Copy the remaining characters from the buffer to the return-variable
				while(errors.get(id).position() < i){
					ret = ret + Character.toString(errors.get(id).get());
				}
				//Make it possible to read from the buffer again
				errors.get(id).rewind();
			}
		}catch(Exception e){
			ret = e.getMessage()+ "\nend_of_transmission";
		}
		//Returns the received characters
		if (ret == null) {
			ret= "end_of_transmission";
		}
		return ret;
	}

	/**
	 * describes the process with given id and its buffer positions
	 */
	public static String getProcess(String id) {
		String ret = "";
		try{
			ret = processes.get(id).toString()+"\nOutput: "+outputs.get(id).position() + "\nError: "+errors.get(id).position()+"\n";
		}catch(Exception e){
			ret = e.getMessage();
		}
		return ret;
	}
	
		
	/**
	 * returns the named file from the directory of the given id
	 */
	public static DataHandler getFile(String id,String name) {
		File file = fileInSession(id, name);
		if (file == null) {
			throw new IllegalArgumentException("Invalid file name: " + name);
		}
		 try {
			 Runtime.getRuntime().exec(new String[] {"/usr/bin/sudo", "-H", "-u",
			 String.valueOf(users.get(id)), "/bin/chmod", "770", file.getPath()}).waitFor();
			 }
			 catch (IOException e) {
			 e.printStackTrace();
			 }
			 catch(InterruptedException e){
			 e.printStackTrace();
			 }
 
		return new DataHandler(new FileDataSource(file));
	}

	/**
	 * resolves the named file inside the directory of the given id,
	 * returns null if the name leads outside of that directory
	 */
	private static File fileInSession(String id, String name) {
		File dir = new File("/home/" + users.get(id) + "/" + id + "/");
		try {
			String base = dir.getCanonicalPath() + File.separator;
			File file = new File(dir, name).getCanonicalFile();
			if (file.getPath().startsWith(base)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Saves the given File to a Directory
	 */
	public static String setFile(String id, String name, DataHandler dh) {
		
		String ret = "Succesfully transferred: "+name;
		
			File newFile = fileInSession(id, name);
			if (newFile == null) {
				return "Invalid file name: " + name;
			}
		
			String receivedfileName = dh.getName();
			FileChannel inChannel = null;
			FileChannel outChannel = null;
			//write the File
			try {
				inChannel = new FileInputStream(new File(receivedfileName)).getChannel();
				
				if (newFile.exists()) {
					newFile.delete();
				}
				outChannel = new FileOutputStream(newFile).getChannel();
				inChannel.transferTo(0, inChannel.size(), outChannel);
			} catch (IOException e) {
				ret = "1" + e.getMessage() + "\n" + dh.getName();
			} finally {
				try {
					if (inChannel != null) {
						inChannel.close();
					}
					if (outChannel != null) {
						outChannel.close();
					}
				} catch (IOException e) {
					ret = e.getMessage();
				}
			}
		//change the rights of the file
		try{
	         Runtime.getRuntime().exec(new String[] {"/usr/bin/sudo", "-H", "-u",
	        		 String.valueOf(users.get(id)), "/bin/chmod", "770", newFile.getPath()}).waitFor();
	     }catch (IOException e) {
	        	 ret = "2" + e.getMessage();
	     }catch (InterruptedException e) {
	    	 ret = "3" + e.getMessage();
	     }
		              
		return ret;
	}
	
/**
 * returns the Size of the png file named after the id
 */
	public static Long getSize(String id){
		File file = new File("/home/"+ users.get(id) + "/" + id + "/"+id+".png");
		if(file != null){
			return file.length();
		}else{
			return 0L;
		}
	}
	/**
	 * returns the Content of the by id specified Directory
	 */
	public static String getDir(String id) {

		File file = new File("/home/" + users.get(id) + "/" + id + "/");
		String[] fileList;

		if (!file.isDirectory()) {
			return "No directory for id: " + id;
		}

		fileList = file.list();
		String ret = "Empty Directory";

		if (fileList.length > 0) {
			ret = fileList[0];

			for (int i = 1; i < fileList.length; i++) {
				ret = ret + "|" + fileList[i];
			}

			return ret;

		} else {
			return ret;
		}
	}

	/**
	 * retuns all Ids for the given user
	 */
	public static String getIds(String name) {
		try {
			// get the username from the dn
			BufferedReader br = new BufferedReader(new FileReader(
					"/etc/grid-security/grid-mapfile"));
			String temp;
			String username = null;
			while ((temp = br.readLine()) != null) {
				if (temp.trim().startsWith("\"" + name + "\" ") || temp.trim().startsWith(name + " ")) {
					temp = temp.trim();
					username = temp.substring(temp.lastIndexOf(" ") + 1);
				}
			}
			br.close();
			boolean first = true;
			String ret = "";
			Enumeration<String> e = users.keys();

			// search for all ids belonging to the username
			while (e.hasMoreElements()) {
				String id = e.nextElement();
				if (users.get(id).equals(username)) {
					if (first) {
						ret = id;
						first = false;
					} else {
						ret = ret + "|" + id;
					}
				}
			}
			if (ret.equals("")) {
				ret = "No Ids for user: " + username;
			}
			return ret;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "Could not read /etc/grid-security/grid-mapfile";

	}
	

	/**
	 * kills the process with given id
	 */
	public static String quit(String id) {
		try {

			// stopping the reader threads
			outputThreads.get(id).interrupt();
			outputThreads.remove(id);
			errorThreads.get(id).interrupt();
			errorThreads.remove(id);
			outputs.remove(id);
			errors.remove(id);

			// killing the main process
			processes.get(id).destroy();
			processes.get(id).waitFor();
			processes.remove(id);
			
			// delete the directory
			try {
				Runtime.getRuntime().exec("/usr/bin/sudo -H -u "+users.get(id)+" /bin/rm -R /home/"+users.get(id)+"/"+id+"/").waitFor();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			users.remove(id);
		} catch (Exception e) {
			return e.getMessage();
		}
		return "true";

	}

}
