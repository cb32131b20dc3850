/*
 * Part of the replacement server (see ReplacementServer): the files on the image host. Uploaded
 * bytes; placeholder pictures (one solid colour each, made here from seed.json "images");
 * furniture model archives (a box model, its texture and animation names, zipped, then
 * DES-encrypted with the key file/getDecryptKey hands out); plan layer packages (layer.xml, bg.jpg
 * and the layer pictures).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.imageio.ImageIO;

class Media {
	static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private static final Map<String, byte[]> made = new HashMap<String, byte[]>();
	private static JSONObject colours;

	static void init(JSONObject seed) throws IOException {
		uploads.clear();
		made.clear();
		colours = seed.getJSONObject("images");
		try {
			for (JSONObject f : Store.furniture.values()) {
				made.put("model/" + f.getIntValue("modelID") + ".zip", des(modelZip(f)));
			}
		} catch (Exception e) {
			throw new IOException("model archives: " + e, e);
		}
		for (JSONObject p : Store.plans.values()) {
			JSONArray layers = p.getJSONArray("layers");
			if (layers != null && !layers.isEmpty()) {
				made.put("plan/" + p.getIntValue("id") + ".zip", planZip(p, layers));
			}
		}
	}

	/** The bytes served at http://images.example/<key> (and cdn.example), or null. */
	static byte[] file(String key) throws IOException {
		synchronized (Store.class) {
			if (uploads.containsKey(key)) {
				return uploads.get(key);
			}
			if (!made.containsKey(key) && colours.containsKey(key)) {
				made.put(key, picture(key, colours.getString(key), 96, 96, false));
			}
			return made.get(key);
		}
	}

	static String type(String path) {
		String p = path.toLowerCase();
		return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
				: p.endsWith(".zip") ? "application/zip" : "application/octet-stream";
	}

	/** A solid picture, PNG or (for .jpg names) JPEG; see-through when an overlay. */
	static byte[] picture(String name, String colour, int w, int h, boolean overlay) throws IOException {
		Color c = Color.decode(colour == null ? "#999999" : colour);
		boolean jpg = name.endsWith(".jpg");
		BufferedImage img = new BufferedImage(w, h, overlay ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		int argb = overlay ? (c.getRGB() & 0x00ffffff) | 0x80000000 : c.getRGB();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, argb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, jpg ? "jpg" : "png", out);
		return out.toByteArray();
	}

	private static float num(JSONObject o, String k) {
		try {
			return Float.parseFloat(o.getString(k));
		} catch (RuntimeException e) {
			return 1f;
		}
	}

	/** A box of the furniture's size (metres) in OBJ form, with a material and a solid texture. */
	private static byte[] modelZip(JSONObject f) throws IOException {
		float x = num(f, "width") / 2;
		float y = num(f, "height");
		float z = num(f, "length") / 2;
		StringBuilder obj = new StringBuilder("# placeholder model " + f.getIntValue("modelID") + "\nmtllib model.mtl\n");
		for (int i = 0; i < 8; i++) {
			obj.append(String.format("v %.3f %.3f %.3f%n", (i & 1) == 0 ? -x : x, (i & 2) == 0 ? 0f : y, (i & 4) == 0 ? -z : z));
		}
		obj.append("vt 0 0\nvt 1 0\nvt 1 1\nvt 0 1\nusemtl box\n");
		int[][] faces = { { 1, 2, 4, 3 }, { 5, 7, 8, 6 }, { 1, 5, 6, 2 }, { 3, 4, 8, 7 }, { 1, 3, 7, 5 }, { 2, 6, 8, 4 } };
		for (int[] fc : faces) {
			obj.append(String.format("f %d/1 %d/2 %d/3 %d/4%n", fc[0], fc[1], fc[2], fc[3]));
		}
		Map<String, byte[]> entries = new java.util.LinkedHashMap<String, byte[]>();
		entries.put("model.obj", obj.toString().getBytes(StandardCharsets.UTF_8));
		entries.put("model.mtl", "newmtl box\nKd 1 1 1\nmap_Kd texture.png\n".getBytes(StandardCharsets.UTF_8));
		entries.put("texture.png", picture("texture.png", colours.getString(f.getString("thumb")), 32, 32, false));
		if (f.getJSONArray("animations") != null) {
			// the names of the model's animations, one a line, as the AR engine's stand-in reads them
			StringBuilder names = new StringBuilder();
			for (Object a : f.getJSONArray("animations")) {
				names.append(a).append('\n');
			}
			entries.put("animations.txt", names.toString().getBytes(StandardCharsets.UTF_8));
		}
		return zip(entries);
	}

	/** The layers of a plan as SAXXmlContentLayerHandler reads them, with their pictures. */
	private static byte[] planZip(JSONObject p, JSONArray layers) throws IOException {
		Map<String, byte[]> entries = new java.util.LinkedHashMap<String, byte[]>();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><layers>");
		for (int i = 0; i < layers.size(); i++) {
			int gid = layers.getJSONObject(i).getIntValue("goodsID");
			String colour = colours.getString(Store.goods.get(gid).getString("thumb"));
			xml.append("<layer><type>").append(layers.getJSONObject(i).getIntValue("type")).append("</type><backgroundUrl>layer_")
					.append(gid).append(".png</backgroundUrl><thumbUrl>layer_").append(gid).append("_thumb.png</thumbUrl><goodsUrl>")
					.append(Store.goodsUrl(gid)).append("</goodsUrl><goodsID>").append(gid).append("</goodsID></layer>");
			entries.put("layer_" + gid + ".png", picture(".png", colour, 320, 240, true));
			entries.put("layer_" + gid + "_thumb.png", picture(".png", colour, 64, 64, false));
		}
		entries.put("layer.xml", xml.append("</layers>").toString().getBytes(StandardCharsets.UTF_8));
		entries.put("bg.jpg", picture("bg.jpg", colours.getString(p.getString("background")), 320, 240, false));
		return zip(entries);
	}

	private static byte[] zip(Map<String, byte[]> entries) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				z.putNextEntry(new ZipEntry(e.getKey()));
				z.write(e.getValue());
				z.closeEntry();
			}
		}
		return out.toByteArray();
	}

	/** DES/ECB/PKCS5Padding with the decrypt key's UTF-8 bytes, the mode utils.DesUtil undoes. */
	static byte[] des(byte[] plain) throws Exception {
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(Store.decryptKey.getBytes(StandardCharsets.UTF_8))));
		return c.doFinal(plain);
	}

	/** The fields of a multipart/form-data body, by name. */
	static Map<String, byte[]> multipart(byte[] body, byte[] delim) {
		Map<String, byte[]> out = new HashMap<String, byte[]>();
		Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || head < 0 || head > next) {
				break;
			}
			Matcher m = name.matcher(new String(body, start, head - start, StandardCharsets.UTF_8));
			if (m.find()) {
				out.put(m.group(1), Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2)));
			}
			pos = next;
		}
		return out;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
