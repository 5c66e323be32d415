/*
 * Holds the system parameters as a name-to-Parameter table and exposes one shared instance.
 * Loading this class forces SystemConfig to initialise, and SystemConfig builds the instance from
 * its parsed table. getInstance then returns that instance, or null if loading failed.
 */
package com.galnevia.business.configmanager;

import com.galnevia.business.configmanager.datatype.Parameter;

import java.util.Enumeration;
import java.util.Hashtable;

public class Environment {
  Hashtable parameters = new Hashtable();
  //坚持使用Environment惟一实例方式
  private static Environment env;
  static {
    try{
       SystemConfig.getInstance();
       env=SystemConfig._env;
     }catch(Exception e){
       e.printStackTrace();
       System.out.println("SystemConfig.getInstance() error!");
     }
  }

   Environment() {
     // Each constructor replaces the shared instance, so the most recently built Environment is
     // the one getInstance returns.
     env=this;
  }

   Environment(Hashtable hashtable) {
    init(hashtable);
    env=this;
  }

  public Parameter getParameter(String name) {
    Parameter para = null;
    return (Parameter) parameters.get(name);
  }

   boolean setParameter(Parameter sm) {
    parameters.put(sm.getName(), sm);
    return true;
  }

   boolean addParameter(Parameter sm) {
    parameters.put(sm.getName(), sm);
    return true;
   }
   
   boolean removeParameter(Parameter sm) {
	   parameters.remove(sm.getName());
	   return true;
   }
   
  public static Environment getInstance() throws SystemConfigException {
    return env;
 }

  private void init(Hashtable hashtable) {
    if(hashtable==null) return;
    String key;
    Parameter sm;
    for (Enumeration e = hashtable.keys(); e.hasMoreElements(); ) {
      key = (String) e.nextElement();
      sm = (Parameter) hashtable.get(key);
      // The same Parameter objects are stored, so values changed through them are seen here as
      // well.
      parameters.put(key, sm);
    }
  }
}
