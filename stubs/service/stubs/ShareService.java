// Replacement for the sharing service (configuration and share REST API); see the class comment.
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stands in for the share service: the start-up configuration (ConfigRequest posts to
 * http://config.example, which reaches this server as a proxy request; path "/") and the share REST
 * API that ShareApi calls under http://127.0.0.1:PORT/ (members/{u}/media, members/{u}/contacts/media,
 * members/{u}/contributablechannels, members/{u}/comments, channels/{c}/media (upload),
 * channels/{c}/media/{m}/comments (list and post), comments/{id}?verb=DELETE, binary/{ids}).
 * The member is the one whose token the OAuth header carries; the signature is not checked. Storage
 * is in memory. Any method is taken (MicroEmulator sends a GET as POST); errors come as status 200
 * with a numeric errorCode.
 */
final class ShareService implements HttpHandler {

    private static final String XML = "text/xml; charset=UTF-8";
    private static final String BOUNDARY = "stubs-binary-5b1d0c7e";
    private static final String PRIVATE = ".private";

    /** One upload. Media of a private channel are not shown to contacts. */
    record Media(String id, String owner, String channel, String title, byte[] data) {
    }

    record Comment(String id, Media media, String author, String text, long date) {
    }

    private record Answer(String type, byte[] body) {
    }

    private final Services services;
    private final List<Media> media = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private int lastId = 1000;
    private String latestVersion = System.getProperty("stubs.latestVersion");
    private String updateUri = System.getProperty("stubs.updateUri");
    private boolean forceUpdate = Boolean.getBoolean("stubs.forceUpdate");
    private int failing;
    private final java.util.concurrent.Semaphore gate = new java.util.concurrent.Semaphore(Integer.MAX_VALUE);

    ShareService(Services services) {
        this.services = services;
    }

    synchronized void offerUpdate(String version, String uri, boolean force) {
        latestVersion = version;
        updateUri = uri;
        forceUpdate = force;
    }

    /** The next count uploads are refused (errorCode 500). */
    synchronized void failUploads(int count) {
        failing = count;
    }

    /** While held, uploads wait (outside the lock) before they are taken. */
    void holdUploads(boolean hold) {
        if (hold) {
            gate.drainPermits();
        } else {
            gate.release(Integer.MAX_VALUE - gate.availablePermits());
        }
    }

    public void handle(HttpExchange ex) throws IOException {
        Answer answer;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (ex.getRequestURI().getPath().matches("(.*/)?channels/[^/]+/media")) {
                gate.acquire();
                gate.release();
            }
            answer = route(ex, Services.segments(ex), body);
        } catch (Exception e) {
            e.printStackTrace();
            answer = error(500);
        }
        Services.reply(ex, answer.type(), answer.body());
        ex.close();
    }

    private synchronized Answer route(HttpExchange ex, List<String> p, byte[] body) throws IOException {
        if (p.isEmpty()) {
            return configuration(new String(body, StandardCharsets.UTF_8));
        }
        String member = services.memberOf(ex.getRequestHeaders().getFirst("Authorization"));
        if (member == null) {
            return error(401);
        }
        Map<String, String> q = Services.form(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            q.putAll(Services.form(new String(body, StandardCharsets.UTF_8)));
        }
        int n = p.size();
        String a = p.get(0);
        String last = p.get(n - 1);
        if (a.equals("members") && n == 3 && last.equals("media")) {
            return mediaList(p.get(1), false, q);
        } else if (a.equals("members") && n == 4 && p.get(2).equals("contacts") && last.equals("media")) {
            return mediaList(p.get(1), true, q);
        } else if (a.equals("members") && n == 3 && last.equals("contributablechannels")) {
            return channels(p.get(1));
        } else if (a.equals("members") && n == 3 && last.equals("comments")) {
            List<Comment> list = new ArrayList<>();
            for (Comment c : comments) {
                if (c.media().owner().equals(p.get(1)) || c.author().equals(p.get(1))) {
                    list.add(c);
                }
            }
            return commentList(list, q);
        } else if (a.equals("channels") && n == 3 && last.equals("media")) {
            return upload(member, p.get(1), type, body);
        } else if (a.equals("channels") && n == 5 && last.equals("comments")) {
            Media m = find(p.get(3), member);
            if (m == null || !m.channel().equals(p.get(1))) {
                return error(404);
            }
            return q.containsKey("comment") ? postComment(m, member, q.get("comment")) : commentList(commentsOf(m), q);
        } else if (a.equals("comments") && n == 2
                && ("DELETE".equals(q.get("verb")) || ex.getRequestMethod().equals("DELETE"))) {
            return deleteComment(p.get(1), member);
        } else if (a.equals("binary") && n == 2) {
            return images(p.get(1), member, q);
        }
        return error(404);
    }

    /** Names this machine as share API and sign-in host; offers the update to older versions. */
    private Answer configuration(String request) {
        Matcher version = Pattern.compile("<software [^>]*version=\"([^\"]*)\"").matcher(request);
        String signIn = "https://" + services.signInHost() + "/texts/";
        StringBuilder sb = new StringBuilder("<configurationResponse><detail id=\"share_on_ovi_java\" value=\"enabled\">");
        sb.append(content("api", services.shareHost())).append(content("account", services.signInHost()))
                .append(content("terms", signIn + "terms.txt")).append(content("privacy", signIn + "privacy.txt"))
                .append("</detail>");
        if (latestVersion != null && version.find() && older(version.group(1), latestVersion)) {
            String uri = updateUri != null ? updateUri : "http://" + services.shareHost() + "/update.jad";
            sb.append("<actionRequest type=\"update\" target=\"client\" force=\"").append(forceUpdate)
                    .append("\"><updateDetails uri=\"").append(Services.esc(uri)).append("\" version=\"")
                    .append(Services.esc(latestVersion)).append("\"/></actionRequest>");
        }
        return xml(sb.append("</configurationResponse>").toString());
    }

    private static String content(String key, String value) {
        return "<content key=\"" + key + "\" value=\"" + Services.esc(value) + "\"/>";
    }

    /** True when the dotted version a is below b, for example 1.9 below 1.10. */
    private static boolean older(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? Services.number(x[i].trim(), 0) : 0;
            int v = i < y.length ? Services.number(y[i].trim(), 0) : 0;
            if (u != v) {
                return u < v;
            }
        }
        return false;
    }

    /**
     * A member's own channel and private channel, named member.kind: the contacts' media grid
     * shows the name before the dot (whose media) and the one after it.
     */
    private static List<String[]> channelsOf(String member) {
        return List.of(new String[] {member + ".public", member, "public"},
                new String[] {member + PRIVATE, member + " (private)", "private"});
    }

    private Answer channels(String member) {
        StringBuilder sb = new StringBuilder("<channels>");
        for (String[] c : channelsOf(member)) {
            sb.append("<channel>").append(Services.el("channelName", c[0])).append(Services.el("channelTitle", c[1]))
                    .append(Services.el("channelAccess", c[2])).append("</channel>");
        }
        return xml(sb.append("</channels>").toString());
    }

    /** The member's own media, or (contacts) the other members' media outside private channels; newest first. */
    private Answer mediaList(String member, boolean contacts, Map<String, String> q) {
        int count = Math.max(1, Services.number(q.get("count"), 12));
        int skip = (Math.max(1, Services.number(q.get("page"), 1)) - 1) * count;
        StringBuilder sb = new StringBuilder("<mediaList>");
        for (int i = media.size() - 1; i >= 0 && count > 0; i--) {
            Media m = media.get(i);
            boolean listed = contacts ? !m.owner().equals(member) && !m.channel().endsWith(PRIVATE)
                    : m.owner().equals(member);
            if (listed && skip-- <= 0) {
                sb.append("<media>").append(Services.el("mediaName", m.id())).append(Services.el("mediaTitle", m.title()))
                        .append(Services.el("channelName", m.channel())).append("</media>");
                count--;
            }
        }
        return xml(sb.append("</mediaList>").toString());
    }

    /**
     * The client's multipart: title, description and a file part (filename, no name); the last
     * boundary may have no closing "--".
     */
    private Answer upload(String member, String channel, String type, byte[] body) {
        boolean allowed = false;
        for (String[] c : channelsOf(member)) {
            allowed |= c[0].equals(channel);
        }
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (!allowed || at < 0) {
            return error(allowed ? 400 : 403);
        }
        if (failing > 0) {
            failing--;
            return error(500);
        }
        byte[] delimiter = ("--" + type.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        String title = "";
        String description = "";
        String fileName = null;
        byte[] file = null;
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int next = indexOf(body, delimiter, start + delimiter.length);
            int from = start + delimiter.length + 2;
            int end = next < 0 ? body.length : next - 2;
            int blank = from < end ? indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from) : -1;
            if (blank >= 0 && blank + 4 <= end) {
                String headers = new String(body, from, blank - from, StandardCharsets.UTF_8);
                String value = new String(body, blank + 4, end - blank - 4, StandardCharsets.UTF_8);
                String name = attribute(headers, "name");
                if (attribute(headers, "filename") != null) {
                    fileName = attribute(headers, "filename");
                    file = java.util.Arrays.copyOfRange(body, blank + 4, end);
                } else if ("title".equals(name)) {
                    title = value;
                } else if ("description".equals(name)) {
                    description = value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                            .replace("&apos;", "'").replace("&amp;", "&");
                }
            }
            start = next;
        }
        if (file == null) {
            return error(400);
        }
        Media m = new Media("m" + ++lastId, member, channel,
                !title.isEmpty() ? title : !description.isEmpty() ? description : fileName, file);
        media.add(m);
        return xml("<upload>" + Services.el("mediaName", m.id()) + Services.el("channelName", channel) + "</upload>");
    }

    private static String attribute(String headers, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The media of that id the member may see, or null. */
    private Media find(String id, String member) {
        for (Media m : media) {
            if (m.id().equals(id) && (m.owner().equals(member) || !m.channel().endsWith(PRIVATE))) {
                return m;
            }
        }
        return null;
    }

    private List<Comment> commentsOf(Media m) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) {
            if (c.media() == m) {
                list.add(c);
            }
        }
        return list;
    }

    /** The newest count comments (default 10), oldest first, each after its media's name and channel. */
    private Answer commentList(List<Comment> list, Map<String, String> q) {
        int count = Math.max(1, Services.number(q.get("count"), 10));
        StringBuilder sb = new StringBuilder("<comments>");
        for (Comment c : list.subList(Math.max(0, list.size() - count), list.size())) {
            sb.append(Services.el("mediaName", c.media().id())).append(Services.el("channelName", c.media().channel()))
                    .append("<comment>").append(Services.el("commentId", c.id())).append(Services.el("userId", c.author()))
                    .append(Services.el("commentText", c.text())).append(Services.el("commentDate", c.date()))
                    .append(Services.el("mediaTitle", c.media().title())).append("</comment>");
        }
        return xml(sb.append("</comments>").toString());
    }

    private Answer postComment(Media m, String member, String text) {
        if (text.isEmpty()) {
            return error(400);
        }
        Comment c = new Comment(String.valueOf(++lastId), m, member, text, System.currentTimeMillis() / 1000);
        comments.add(c);
        return xml("<result>" + Services.el("commentId", c.id()) + "</result>");
    }

    /** Only the author, or the owner of the media, deletes a comment. */
    private Answer deleteComment(String id, String member) {
        for (Comment c : comments) {
            if (c.id().equals(id)) {
                if (!c.author().equals(member) && !c.media().owner().equals(member)) {
                    return error(403);
                }
                comments.remove(c);
                return xml("<result><success/></result>");
            }
        }
        return error(404);
    }

    /**
     * The images in the multipart shape MultipartParser reads: each part "--B", two header lines
     * (the second ends in the id), a blank line, the bytes and CRLF; the body ends with "--B" alone.
     * Each image is scaled to the asked width (square=1: cut to a square first), never enlarged.
     */
    private Answer images(String ids, String member, Map<String, String> q) throws IOException {
        int size = Services.number(q.get("size"), 0);
        boolean square = "1".equals(q.get("square"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String id : ids.split(",")) {
            Media m = find(id, member);
            if (m != null) {
                out.write(("--" + BOUNDARY + "\r\nContent-Type: image/png\r\nContent-ID: " + m.id() + "\r\n\r\n")
                        .getBytes(StandardCharsets.ISO_8859_1));
                out.write(scale(m.data(), size, square));
                out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        out.write(("--" + BOUNDARY).getBytes(StandardCharsets.ISO_8859_1));
        return new Answer("multipart/mixed; boundary=" + BOUNDARY, out.toByteArray());
    }

    /** PNG of the image scaled to width size; a file ImageIO can't read (a video) shows as a grey 4:3 picture. */
    private static byte[] scale(byte[] data, int size, boolean square) throws IOException {
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(data));
        if (source == null) {
            source = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = source.createGraphics();
            g.setColor(Color.GRAY);
            g.fillRect(0, 0, 160, 120);
            g.dispose();
        }
        int w = source.getWidth();
        int h = source.getHeight();
        if (square) {
            int s = Math.min(w, h);
            source = source.getSubimage((w - s) / 2, (h - s) / 2, s, s);
            w = s;
            h = s;
        }
        double f = size > 0 && size < w ? size / (double) w : 1.0;
        int nw = Math.max(1, (int) Math.round(w * f));
        int nh = Math.max(1, (int) Math.round(h * f));
        BufferedImage scaled = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, nw, nh, null);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(scaled, "png", png);
        return png.toByteArray();
    }

    private static Answer xml(String s) {
        return new Answer(XML, s.getBytes(StandardCharsets.UTF_8));
    }

    private static Answer error(int code) {
        return xml("<error>" + Services.el("errorCode", code) + "</error>");
    }
}
