// The demo mail server's launcher, run by start.sh in Java's source-file mode with the
// greenmail-standalone jar on the class path: GreenMail with SMTP on 127.0.0.1:3025, IMAP on
// 127.0.0.1:3143 and the user demo/demo. Its IMAP server keeps an idle session for 30 minutes,
// as a real one does (RFC 3501), instead of GreenMail's 30 seconds.
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class DemoMailServer {
    public static void main(String[] args) {
        GreenMail greenMail = new GreenMail(new ServerSetup[] {
            new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
            new ServerSetup(3143, "127.0.0.1", ServerSetup.PROTOCOL_IMAP) });
        greenMail.setUser("demo@localhost", "demo", "demo");
        greenMail.start();
        greenMail.getImap().setClientSocketTimeout(30 * 60 * 1000);
    }
}
