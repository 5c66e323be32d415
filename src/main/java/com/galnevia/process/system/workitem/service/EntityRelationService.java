/*
 * Declares a relation service that adds nothing to AbstractService.
 */
package com.galnevia.process.system.workitem.service;

import com.galnevia.business.service.AbstractService;

public class EntityRelationService  extends AbstractService {

}
