// Stand-in for the picture conversion service (SdkApiConfig, /sdk/<name>): sign-in token for the account
// in server.properties, multipart upload, the conversion itself (JDK ImageIO, run off the request
// thread), polling of its state and the converted file's bytes. Jobs are kept in memory.
package com.ralderen.picture.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.ralderen.picture.stubs.StubServer.obj;

final class Conversion {
    /** Result extension of each handle type. */
    private static final Map<String, String> EXT = new HashMap<>();

    static {
        EXT.put("img2jpg", "jpg");
        EXT.put("img2png", "png");
        EXT.put("img2bmp", "bmp");
        EXT.put("img2icon", "ico");
        EXT.put("img2pdf", "pdf");
        EXT.put("imgcompress", "jpg");
    }

    static final int QUEUED = 1, FAILED = 2, DONE = 3, CONVERTING = 4;

    static final class Job {
        final String key, type, name;
        volatile int state = QUEUED;
        volatile byte[] out;

        Job(String key, String type, String name) {
            this.key = key;
            this.type = type;
            this.name = name;
        }
    }

    private final Properties p;
    private final Map<String, Job> jobs = new ConcurrentHashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(StubServer::daemon);
    private volatile String token;

    Conversion(Properties settings) {
        this.p = settings;
    }

    void stop() {
        worker.shutdownNow();
    }

    boolean tokenOk(String t) {
        return token != null && token.equals(t);
    }

    /** The finished job of that key and handle type, or null. */
    Job done(String key, String type) {
        Job job = key == null ? null : jobs.get(key);
        return job != null && job.type.equals(type) && job.state == DONE ? job : null;
    }

    Object handle(String name, Map<String, String> q, String contentType, byte[] body) throws IOException {
        switch (name) {
            case "loginToken":
                if (!p.getProperty("sdk.email").equals(q.get("email")) || !p.getProperty("sdk.password").equals(q.get("password"))) {
                    return obj("code", 1, "msg", "账号或密码错误");
                }
                synchronized (this) {
                    if (token == null) token = StubServer.hex(16);
                }
                return obj("code", 0, "msg", "登录成功", "data", obj("token", token));
            case "upload":
                return upload(contentType, body);
            case "getPollings": {
                Job job = jobs.get(q.getOrDefault("file_key", ""));
                if (job == null || !job.type.equals(q.get("handle_type"))) {
                    return obj("code", 1, "msg", "任务不存在", "data", new Object[]{obj("state", FAILED)});
                }
                return obj("code", 0, "data", new Object[]{obj("state", job.state, "file_key", job.key)});
            }
            default:
                return null;
        }
    }

    private Object upload(String contentType, byte[] body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        String fileName = "image";
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (b.find()) {
            // ISO-8859-1 maps each byte to one char, so the parts can be cut as text and turned back into bytes.
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = new String(part.substring(0, split).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                byte[] content = part.substring(split + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0))
                        .getBytes(StandardCharsets.ISO_8859_1);
                Matcher n = Pattern.compile("(?<!file)name=\"([^\"]*)\"").matcher(head);
                Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (f.find()) {
                    file = content;
                    fileName = f.group(1);
                } else if (n.find()) {
                    fields.put(n.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
        }
        String type = fields.get("handle_type");
        if (!EXT.containsKey(type)) return obj("code", 1, "msg", "不支持的转换类型: " + type);
        BufferedImage img = null;
        try {
            if (file != null) img = ImageIO.read(new ByteArrayInputStream(file));
        } catch (IOException e) {
            // a damaged or unreadable picture is answered as not a picture
        }
        if (img == null) return obj("code", 2, "msg", "文件不是图片");
        BufferedImage picture = img;
        String key = StubServer.hex(8);
        String base = fileName.replaceAll(".*[/\\\\]", "").replaceAll("\\.[^.]*$", "").replaceAll("[\\s.:*?\"<>|]", "_");
        Job job = new Job(key, type, base + "_" + key + "." + EXT.get(type));
        jobs.put(key, job);
        String option = fields.getOrDefault("option", "");
        worker.execute(() -> {
            job.state = CONVERTING;
            try {
                job.out = convert(type, picture, option);
                job.state = DONE;
            } catch (Exception e) {
                e.printStackTrace();
                job.state = FAILED;
            }
        });
        return obj("code", 0, "msg", "上传成功", "data", obj("file_key", key));
    }

    private byte[] convert(String type, BufferedImage img, String option) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        switch (type) {
            case "img2png": write(img, "png", out); break;
            case "img2jpg": write(rgb(img), "jpg", out); break;
            case "img2bmp": write(rgb(img), "bmp", out); break;
            case "img2icon": return ico(img);
            case "img2pdf": return pdf(rgb(img));
            default: {
                JsonObject o = option.trim().startsWith("{") ? JsonParser.parseString(option).getAsJsonObject() : new JsonObject();
                int quality = o.has("data_quality") ? o.get("data_quality").getAsInt()
                        : Integer.parseInt(p.getProperty("compress_quality", "70"));
                jpeg(rgb(img), quality / 100f, out);
            }
        }
        return out.toByteArray();
    }

    private static void write(BufferedImage img, String format, ByteArrayOutputStream out) throws IOException {
        if (!ImageIO.write(img, format, out)) throw new IOException("no writer for " + format);
    }

    /** The picture on white without alpha (JPEG and BMP take RGB only). */
    private static BufferedImage rgb(BufferedImage img) {
        BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.drawImage(img, 0, 0, null);
        g.dispose();
        return rgb;
    }

    private static void jpeg(BufferedImage img, float quality, ByteArrayOutputStream out) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(quality);
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(img, null, null), param);
        } finally {
            writer.dispose();
        }
    }

    /** An .ico with one PNG-encoded entry, scaled to fit 256x256. */
    private static byte[] ico(BufferedImage img) throws IOException {
        double scale = Math.min(1, 256.0 / Math.max(img.getWidth(), img.getHeight()));
        int w = Math.max(1, (int) Math.round(img.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(img.getHeight() * scale));
        BufferedImage icon = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = icon.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        write(icon, "png", png);
        ByteBuffer ico = ByteBuffer.allocate(22 + png.size()).order(ByteOrder.LITTLE_ENDIAN);
        ico.putShort((short) 0).putShort((short) 1).putShort((short) 1);       // header: reserved, type icon, 1 image
        ico.put((byte) w).put((byte) h).put((byte) 0).put((byte) 0);           // 256 is stored as 0
        ico.putShort((short) 1).putShort((short) 32).putInt(png.size()).putInt(22);
        ico.put(png.toByteArray());
        return ico.array();
    }

    /** A one-page PDF showing the picture as a DCTDecode (JPEG) image, page at most 842 pt on its long side. */
    private static byte[] pdf(BufferedImage img) throws IOException {
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        write(img, "jpg", jpg);
        double scale = Math.min(1, 842.0 / Math.max(img.getWidth(), img.getHeight()));
        long w = Math.max(1, Math.round(img.getWidth() * scale)), h = Math.max(1, Math.round(img.getHeight() * scale));
        String content = "q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im0 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /XObject /Subtype /Image /Width " + img.getWidth() + " /Height " + img.getHeight()
                        + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpg.size() + " >>\nstream\n"
        };
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        ascii(pdf, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.size()));
            ascii(pdf, (i + 1) + " 0 obj\n" + objects[i]);
            if (i == 4) {
                jpg.writeTo(pdf);
                ascii(pdf, "\nendstream");
            }
            ascii(pdf, "\nendobj\n");
        }
        int start = pdf.size();
        ascii(pdf, xref + "trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return pdf.toByteArray();
    }

    private static void ascii(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }
}
