package unnamed;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;

public abstract class LocalRequest extends LocalServer {

    
    public LocalRequest(String serviceName, long flags) {
        super(serviceName, "1.0", 1, 1L);
    }
   
    protected abstract boolean accepts(LaunchConfig config);
    
    @Override
    public final ClientSession createSession(LocalMessageProtocolConnection lmpc) {
        return new SendParamsHandler(lmpc, this);
    }
}
