/*
 * Converts stored documents for preview on a schedule, but only when PreviewTool reports a preview
 * tool; otherwise the run does nothing and returns null. The work is done by a DocConverter built
 * on the scheduler's DBManager, and any failure is logged and rethrown as a TaskProcessException
 * with COMMAND_CONTINUE_QUEUE.
 */
package com.galnevia.process.scheduled.tasks;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.document.preview.DocConverter;
import com.galnevia.process.document.preview.PreviewTool;
import com.galnevia.process.schedule.beans.ScheduleTask;
import com.galnevia.process.schedule.beans.TaskResponse;
import com.galnevia.process.schedule.exception.TaskProcessException;

/**
 * docConvert
 */
public class DocConvertTask implements ScheduleTask {

  private static ILogger log = LoggerManager.getInstance().create(DocConvertTask.class.getName());

  public DocConvertTask() {
    
  }

  public TaskResponse process(DBManager dbMgr) throws TaskProcessException {
    try {   
        // With no tool present no converter is built and neither debug line is written.
        if (PreviewTool.hasPreviewTool()) {
            log.debug("Start docConvert");
            
            DocConverter convert = new DocConverter(dbMgr);
            convert.convert();
            
            log.debug("End docConvert");
        }
        
    }
    catch (Exception e) {
      e.printStackTrace();
      log.error(e.getMessage());
      throw new TaskProcessException(TaskProcessException.COMMAND_CONTINUE_QUEUE, e.getMessage());
    }
    
    return null;
  }

}
