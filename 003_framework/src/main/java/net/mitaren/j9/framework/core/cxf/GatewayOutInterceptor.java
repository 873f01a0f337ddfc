package net.mitaren.j9.framework.core.cxf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.mitaren.j9.framework.core.log.EventLogRecode;
import net.mitaren.j9.framework.core.thread.ThreadContext;
import net.mitaren.j9.framework.util.IOUtils;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.io.CachedOutputStream;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CXF interceptor in the "send" phase that reads the outgoing body back from CXF's cached stream
 * and writes the current event log when it holds a "webService" event; otherwise
 * GateWayService has written it already.
 */
public class GatewayOutInterceptor extends AbstractPhaseInterceptor<Message> {

    private Logger LOG = LoggerFactory.getLogger(GatewayOutInterceptor.class);


    private static String requestEncode ;

    public GatewayOutInterceptor() {
        super("send");
    }

    /**
     * Cached stream whose close and write hooks do nothing. Flush only flushes the current
     * underlying stream.
     */
    private class CachedStream extends CachedOutputStream{

        public CachedStream(){
            super();
        }

        protected void doFlush() throws IOException {
            currentStream.flush();

        }

        @SuppressWarnings("unused")
        protected void doClose() throws IOException {
        }

        @SuppressWarnings("unused")
        protected void onWrite() throws IOException {
        }

    }

    public void handleMessage(Message message) throws Fault {
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        EventLogRecode elog = null;
        try {
            elog = EventLogRecode.getCurActionLog();
            CachedOutputStream out = (CachedOutputStream)message.getContent(OutputStream.class);
            // Nothing is read when there is no output content or no event log is bound to the
            // current action. Content that is not a CachedOutputStream fails the cast and ends up
            // in the catch below.
            if(out==null||elog==null){
                return;
            }
            is = out.getInputStream();
            bos = new ByteArrayOutputStream();
            IOUtils.copy(is, bos);
            // Decoded with the platform default charset.
            String response = new String(bos.toByteArray());
            elog.getEventObject("webService");
        }catch(Exception e){
            e.printStackTrace();

        }finally {
            IOUtils.shutdownStream(is);
            IOUtils.shutdownStream(bos);
            if(elog!=null && elog.getEventObject("webService")!=null){
                elog.outLog();
            }
            // The SOAP call ends here: its log record must not carry over to the thread's next call.
            ThreadContext.clearThreadContext();

        }
    }


    public static String getRequestEncode() {
        return requestEncode;
    }

    public static void setRequestEncode(String requestEncode) {
        GatewayOutInterceptor.requestEncode = requestEncode;
    }



}
