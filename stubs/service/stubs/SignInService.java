// Plain stand-in for the sign-in (account) service over HTTPS; see the class comment.
package stubs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stands in for the sign-in (account) service that AuthSession and OAuthRequest address over HTTPS:
 * tokens (log in by digest), tokens/{token} (renew), captchas, accounts (sign up), services/{name}
 * (the terms and privacy links) and the two texts under texts/. The OAuth signature is not checked.
 * Errors come as status 200 with the elements NcimResponseParser reads.
 */
final class SignInService implements HttpHandler {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
            .withZone(ZoneOffset.UTC);
    private static final String XML = "text/xml; charset=UTF-8";

    private final Services services;

    SignInService(Services services) {
        this.services = services;
    }

    public void handle(HttpExchange ex) throws IOException {
        byte[] answer;
        String type = XML;
        try {
            List<String> path = Services.segments(ex);
            Map<String, String> params = Services.form(ex.getRequestURI().getRawQuery());
            params.putAll(Services.form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String first = path.isEmpty() ? "" : path.get(0);
            if (first.equals("texts") && path.size() == 2) {
                type = "text/plain; charset=UTF-8";
                answer = text(path.get(1)).getBytes(StandardCharsets.UTF_8);
            } else if (first.equals("captchas")) {
                answer = captcha(params.get("XMLContent"));
            } else {
                String xml = first.equals("tokens") && path.size() == 1 ? login(params.get("XMLContent"))
                        : first.equals("tokens") && path.size() == 2 ? renew(path.get(1))
                        : first.equals("accounts") ? register(params.get("XMLContent"))
                        : first.equals("services") ? links()
                        : "<error/>";
                answer = xml.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            type = XML;
            answer = "<error/>".getBytes(StandardCharsets.UTF_8);
        }
        Services.reply(ex, type, answer);
        ex.close();
    }

    /** Checks digest = base64(SHA1(nonce + created + base64(SHA1("/accounts/" + user + "/" + password)))). */
    private String login(String request) throws Exception {
        Document doc = Services.parseXml(request);
        String user = Services.text(doc, "username");
        String password = user == null ? null : services.password(user);
        if (password != null) {
            String validator = base64Sha1("/accounts/" + user + "/" + password);
            String digest = base64Sha1(Services.text(doc, "nonce") + Services.text(doc, "created") + validator);
            if (digest.equals(Services.text(doc, "digest"))) {
                return tokenAnswer(services.issueToken(user));
            }
        }
        return "<error><errorCode>notAuthorized</errorCode></error>";
    }

    private String renew(String value) {
        Services.Token old = services.token(value);
        return old == null ? "<error><errorCode>notAuthorized</errorCode></error>"
                : tokenAnswer(services.issueToken(old.member()));
    }

    private String register(String request) throws Exception {
        Document doc = Services.parseXml(request);
        String code = services.captchaCode(String.valueOf(Services.text(doc, "captchaId")));
        String user = Services.text(doc, "username");
        String password = Services.text(doc, "password");
        if (code == null || !code.equalsIgnoreCase(String.valueOf(Services.text(doc, "imageText")))) {
            return "<registrationError><captchaError/></registrationError>";
        }
        if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
            return "<registrationError/>";
        }
        if (!services.addMember(user, new String(Base64.getMimeDecoder().decode(password), StandardCharsets.UTF_8))) {
            return "<registrationError><usernameReserved/></registrationError>";
        }
        return tokenAnswer(services.issueToken(user));
    }

    private String tokenAnswer(Services.Token token) {
        return "<tokenInfo>" + Services.el("token", token.value()) + Services.el("tokenSecret", token.secret())
                + Services.el("expires", DATE.format(Instant.ofEpochMilli(token.expires())))
                + Services.el("time", DATE.format(Instant.now()))
                + Services.el("ttl", (token.expires() - System.currentTimeMillis()) / 1000)
                + Services.el("level", 1) + Services.el("accountId", token.member()) + "</tokenInfo>";
    }

    /** A random code drawn into an image of the asked size (default 200 x 50), base64 PNG. */
    private byte[] captcha(String request) throws Exception {
        int width = 200;
        int height = 50;
        if (request != null) {
            Document doc = Services.parseXml(request);
            width = Services.number(Services.text(doc, "width"), width);
            height = Services.number(Services.text(doc, "height"), height);
        }
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            code.append(letters.charAt(Integer.parseInt(services.randomHex(1), 16) % letters.length()));
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, height * 2 / 3));
        g.drawString(code.toString(), height / 5, height * 3 / 4);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String id = services.newCaptcha(code.toString());
        return ("<captcha>" + Services.el("captchaId", id)
                + Services.el("imageData", Base64.getEncoder().encodeToString(png.toByteArray()))
                + "</captcha>").getBytes(StandardCharsets.UTF_8);
    }

    private String links() {
        String base = "https://" + services.signInHost() + "/texts/";
        return "<service>" + Services.el("tosUrl", base + "terms.txt")
                + Services.el("privacyPolicyUrl", base + "privacy.txt") + "</service>";
    }

    private static String text(String name) {
        return name.equals("terms.txt")
                ? "Terms of service of the local stand-in share service.\nFiles uploaded here stay in its memory until it stops.\n"
                : name.equals("privacy.txt")
                ? "Privacy policy of the local stand-in share service.\nIt keeps member names, passwords, files and comments in memory only.\n"
                : "";
    }

    private static String base64Sha1(String s) throws Exception {
        return Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
    }
}
