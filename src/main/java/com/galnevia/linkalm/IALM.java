/*
 * Declares lifecycle operations from init through dispatch, schedule sync, delivery, listing,
 * update and delete to destroy, each able to throw LinkALMException.
 */
package com.galnevia.linkalm;

public interface IALM
{
		public void init() throws LinkALMException;
		public Object dispatch(Object obj) throws LinkALMException;
		public Object syncSchedule(Object obj) throws LinkALMException;
		public void syncDeliver() throws LinkALMException;
		public void getList() throws LinkALMException;
		public Object updateSchedule() throws LinkALMException;
		public void delete() throws LinkALMException;
		public void destroy() throws LinkALMException;
}
