/*
 * Runs a Command as an operating-system process in its workspace directory. Stdout is drained into
 * the command's callbacks and stderr into a separate collector, each on its own thread. A non-zero
 * exit, any stderr text or an error line in stdout becomes an exception carrying the collected
 * messages.
 */
package com.galnevia.linkalm.scm.cmd;

import java.io.File;
import java.io.IOException;

public class CommandHandler {

	private Process process;

	public void handleCommand(Command command) throws Exception {
		if (!command.wsdir().exists() || !command.wsdir().isDirectory()) {
			throw new Exception("ERROR:" + command.wsdir + " 不存在或者不是工作区目录！\n");
		}
		try {
			File dire = new File(command.wsdir);
			// In window mode the whole command line is passed as one string, which Runtime.exec
			// splits on whitespace. In any other mode the sh -c array is passed as it is.
			if (command.service.equals("window")) {
				this.process = Runtime.getRuntime().exec(command.execute()[0],
						null, dire);
			} else {
				this.process = Runtime.getRuntime().exec(command.execute(),
						null, dire);
			}
		} catch (IOException e) {
			throw new Exception("ERROR:" + command.wsdir + "\n", e);
		}
		CommandOutput outStr = new CommandOutput(this.process.getInputStream());
		CommandOutErr outErr = new CommandOutErr(this.process.getErrorStream());
		outStr.setCallBackCommand(command);
		Thread out = new Thread(outStr);
		Thread err = new Thread(outErr);
		out.start();
		err.start();
		try {
			// See if it is succeed
			if (this.process.waitFor() == 0) {
				command.setSucess(true);
			} else {
				command.setSucess(false);
			}
			out.join();
			err.join();
		} catch (InterruptedException e) {
			throw new Exception("ERROR: InterruptedException ", e);
		} finally {
			destroy();
		}

		// Any non-blank stderr output fails the run, even when the exit code was 0.
		if (!outErr.isSucess()) {
			throw new Exception(outErr.getErr_mes());
		}
		if (!command.isSucess()) {
			throw new Exception(command.getErr_mes());
		}
	}

	public void destroy() {
		this.process.destroy();
	}
}
