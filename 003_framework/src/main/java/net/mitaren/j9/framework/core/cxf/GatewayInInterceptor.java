package net.mitaren.j9.framework.core.cxf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import net.mitaren.j9.framework.util.DateUtil;
import net.mitaren.j9.framework.util.IOUtils;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CXF interceptor in the "pre-stream" phase that logs the incoming request body.
 */
public class GatewayInInterceptor extends AbstractPhaseInterceptor<Message> {

    private Logger LOG = LoggerFactory.getLogger(GatewayInInterceptor.class);

    private static String requestEncode ;

    public GatewayInInterceptor() {
        super("pre-stream");
    }


    public void handleMessage(Message message) throws Fault {
        System.out.println("====>"+(String)message.get(Message.QUERY_STRING));
        try {
            InputStream is = message.getContent(InputStream.class);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            IOUtils.copy(is, bos);
            // The body is always decoded as UTF-8. requestEncode is not consulted here.
            LOG.info(new String(bos.toByteArray(),"UTF-8"));
            // The copied bytes become the body that later interceptors read. Any failure is
            // printed and swallowed, so the message still continues.
            message.setContent(InputStream.class, new ByteArrayInputStream(bos.toByteArray()));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {

        System.out.println(DateUtil.intToDateString(42299));

    }

    /**
     * Wraps each <Request>...</Request> block in CDATA. For example, "<Request>a</Request>"
     * becomes "<![CDATA[<Request>a</Request>]]>". Input that already holds "&lt;" or a CDATA
     * marker is returned unchanged, so it is never wrapped twice.
     */
    private String dueParam(String param){
        if(param.indexOf("&lt;")!=-1){
            return param;
        }else if(param.indexOf("<![CDATA")!=-1){
            return param;
        }else{
            return param.replaceAll("<Request>", "<![CDATA[<Request>").replaceAll("</Request>","</Request>]]>");
        }
    }


    public static String getRequestEncode() {
        return requestEncode;
    }

    public static void setRequestEncode(String requestEncode) {
        GatewayInInterceptor.requestEncode = requestEncode;
    }
}
