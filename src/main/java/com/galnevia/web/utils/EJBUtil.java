/*
 * Looks up objects in JNDI through one InitialContext. lookup creates that context on first use
 * and keeps it in a static field for every later call. getInitialContext builds a context from a
 * factory class and a provider URL. It takes each null argument from the Environment configuration
 * and falls back to a built-in default when that read fails.
 */
package com.galnevia.web.utils;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class EJBUtil {
      // 要查询JNDI的Context
      private static InitialContext sInitialContext;
      //定义日志输出对象
      public static ILogger log = LoggerManager.getInstance().create(EJBUtil.class.getName());

      public static Object lookup(String strJndiName) throws Exception {
            try {
            	// The first lookup fixes the context for the life of the class, so later
            	// configuration changes are not picked up.
            	if (sInitialContext == null) {
                    sInitialContext = getInitialContext(null, null);
            	}
            	return sInitialContext.lookup(strJndiName);
            } catch(NamingException ne) {
            	log.error("lookup on "+strJndiName+" failed");
            	// The NamingException is logged and rethrown as a plain Exception that carries
            	// only its text.
            	throw new Exception(ne.toString());
            }
      }

      public static InitialContext getInitialContext(
            String initialContextFactory,
            String providerUrl)
            throws NamingException {

            Hashtable env = new Hashtable();
        	if (initialContextFactory==null){
            	try {
                	initialContextFactory = Environment.getInstance().getParameter("JNDI.InitialContextFactory").getValue();
                } catch (Exception e) {
                	log.debug("get JNDI.InitialContextFactory from SystemConfig failed");
                	initialContextFactory = "com.ibm.websphere.naming.WsnInitialContextFactory";
                }
            }
            if (providerUrl==null){
            	try {
                	providerUrl = Environment.getInstance().getParameter("JNDI.URL").getValue();
                } catch (Exception e) {
                	log.debug("get JNDI.URL from SystemConfig failed");
                	providerUrl = "corbaloc:iiop:192.168.11.33:2809";
                }
            }
            env.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
            env.put(Context.PROVIDER_URL, providerUrl);

            InitialContext ic = null;
            // Two empty strings, for example when both configuration values are set to "", select
            // the no-argument constructor, which reads its settings from the JNDI environment
            // defaults. If only one value is empty, the map still carries that empty value.
            if (initialContextFactory.equals("") && providerUrl.equals("")) {
                  ic = new InitialContext();
            } else {
                  ic = new InitialContext(env);
            }
            return ic;
      }

}
