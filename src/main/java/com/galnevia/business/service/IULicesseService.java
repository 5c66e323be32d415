/*
 * Declares getmoduleNUM, returning a HashMap, and a no-argument init method.
 */
package com.galnevia.business.service;

import java.util.HashMap;

public interface IULicesseService {
    public HashMap getmoduleNUM();
    public void init();

}
