/*
 * Builds the JVM arguments for a test process. UTF-8 file encoding is always set, a system
 * property carries the session id when the request has one, and in debug mode a JDWP agent listens
 * on a loopback port.
 */
package com.belsatro.execution.services.planner;

import com.belsatro.execution.dto.request.TestExecutionRequest;
import com.belsatro.execution.exception.ExecutionException;
import com.kms.katalon.session.core.services.IFeatureManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecutionVMArgsBuilder {
    private static final Logger logger = LoggerFactory.getLogger(ExecutionVMArgsBuilder.class);

    private static final String EXECUTION_SESSION_ID_PROPERTY = "belsatro.execution.sessionId";

    // No JVM argument of this engine is gated by a product feature yet.
    public ExecutionVMArgsBuilder(IFeatureManager featureManager) {
    }

    public List<String> build(TestExecutionRequest request) throws ExecutionException {
        List<String> vmArgs = new ArrayList<>();
        vmArgs.add("-Dfile.encoding=UTF-8");
        if (request.getExecutionSessionId() != null) {
            vmArgs.add("-D" + EXECUTION_SESSION_ID_PROPERTY + "=" + request.getExecutionSessionId());
        }
        if (request.getLaunchMode() != null && request.getLaunchMode().isDebugLauchMode()) {
            int debugPort = findFreeLoopbackPort();
            logger.info("The test process accepts a debugger on 127.0.0.1:{}", debugPort);
            // server=y makes the test process listen for the debugger, and suspend=n lets it run
            // without waiting for one to attach.
            vmArgs.add("-agentlib:jdwp=transport=dt_socket,server=y,suspend=n,address=127.0.0.1:" + debugPort);
        }
        return vmArgs;
    }

    private static int findFreeLoopbackPort() throws ExecutionException {
        // Port 0 asks the OS for any free port, and the socket is bound only to the loopback
        // address. The socket closes on return, leaving just the port number for the agent.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new ExecutionException("Failed to find a free port for the debugger", e);
        }
    }
}
