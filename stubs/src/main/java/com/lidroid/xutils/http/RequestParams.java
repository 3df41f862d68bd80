// Stands in for xUtils 2's RequestParams (written from the app's calls).
package com.lidroid.xutils.http;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Body parameters in the order added. The body is form-urlencoded in the charset, or
 * multipart/form-data once a file is among them.
 */
public class RequestParams {

    private final String charset;
    private final List<Map.Entry<String, Object>> params = new ArrayList<>();
    private final String boundary = UUID.randomUUID().toString();

    public RequestParams(String charset) {
        this.charset = charset;
    }

    public void addBodyParameter(String name, String value) {
        params.add(new SimpleEntry<String, Object>(name, value));
    }

    public void addBodyParameter(String name, File file) {
        params.add(new SimpleEntry<String, Object>(name, file));
    }

    public String getCharset() {
        return charset;
    }

    public String getContentType() {
        for (Map.Entry<String, Object> param : params) {
            if (param.getValue() instanceof File) {
                return "multipart/form-data; boundary=" + boundary;
            }
        }
        return "application/x-www-form-urlencoded; charset=" + charset;
    }

    public void writeTo(OutputStream out) throws IOException {
        boolean multipart = getContentType().startsWith("multipart/");
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> param : params) {
            Object value = param.getValue();
            if (!multipart) {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), charset))
                        .append('=').append(URLEncoder.encode(value == null ? "" : (String) value, charset));
                continue;
            }
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"";
            if (value instanceof File) {
                head += "; filename=\"" + ((File) value).getName() + "\"\r\nContent-Type: application/octet-stream";
            }
            out.write((head + "\r\n\r\n").getBytes(charset));
            if (value instanceof File) {
                Files.copy(((File) value).toPath(), out);
            } else if (value != null) {
                out.write(((String) value).getBytes(charset));
            }
            out.write("\r\n".getBytes(charset));
        }
        out.write((multipart ? "--" + boundary + "--\r\n" : form.toString()).getBytes(charset));
    }
}
