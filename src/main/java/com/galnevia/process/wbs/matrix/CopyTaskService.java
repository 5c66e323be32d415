/*
 * Runs the "copyTask" command. It checks permission and reads a project id and a flag from the
 * request data. It then has CopyTaskDAO copy the project's tasks and logs the operation through
 * ObjectOperationRecordProcess, whether the copy succeeds or fails. Any other action name returns
 * the new, untouched response and writes no log record.
 */
package com.galnevia.process.wbs.matrix;

import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.tools.dao.ObjectOperationRecordProcess;
import com.galnevia.process.system.tools.vo.ObjectOperationRecordVO;
import com.galnevia.process.wbs.matrix.dao.CopyTaskDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CopyTaskService extends AbstractService {

	public CommandResponse service(Command command) throws CommandException {

		CommandRequest cmdReq = (CommandRequest) command;
		CommandResponse rsp = new CommandResponse();

		String actionName = cmdReq.getActionName(); // 操作名
		HashMap cmdReqData = cmdReq.getData(); // 所有参数放在哈希表里

		// 系统管理操作日志
		ObjectOperationRecordVO objectOperationRecordVO = new ObjectOperationRecordVO();
		ObjectOperationRecordProcess objectOperationRecordProcess = new ObjectOperationRecordProcess();

		try {

			if (actionName.equals("copyTask")) {

				// Only display flag 2 may run the copy; any other value throws, and the catch
				// turns that into a failed, logged response.
				if (this.getDisplayFlag() != 2) {
					throw new Exception("用户没有本模块操作权限，请联系管理员！");
				}

				// A missing key throws a NullPointerException and a non-numeric value a
				// NumberFormatException, and both end in the catch below.
				long projectId = Long.parseLong(cmdReqData.get("projectID")
						.toString());
				int flag = Integer.parseInt(cmdReqData.get("flag").toString());
				// The record is filled before the copy, so a failure during the copy is still
				// logged with project, user and IP.
				objectOperationRecordVO.setEntityID(1); // 对象编号
				List oList = new ArrayList(); // 对象实例唯一标识（组）
				oList.add(projectId);
				objectOperationRecordVO.setEntityInstanceID(oList);
				objectOperationRecordVO.setOprIP(cmdReq.getUserInfo()
						.getIPAddr());
				objectOperationRecordVO.setOprType(7); // 操作类型
				objectOperationRecordVO.setOprUser(Integer.parseInt(cmdReq
						.getUserInfo().getUserID())); // 操作用户编号
				CopyTaskDAO dao = new CopyTaskDAO();
				// 复制任务信息
				dao.copyTask(dbm, projectId,flag);
				// The response carries a fresh empty map, so none of the request parameters are
				// echoed back.
				cmdReqData = new HashMap();
				rsp.setData(cmdReqData);
				objectOperationRecordProcess.doProcess(dbm,
						objectOperationRecordVO, rsp);
			} else {
				return rsp;
			}
		} catch (Exception ex) {
			// The exception message becomes the response message and the record is written with
			// the fail flag set; an exception thrown before the record fields are filled logs a
			// partly filled record.
			ex.printStackTrace();
			rsp.setRetMsg(ex.getMessage());
			rsp.setFailFlag(true);
			objectOperationRecordProcess
					.doProcess(dbm, objectOperationRecordVO, rsp);
			return rsp;
		}

		return rsp;
	}
}
