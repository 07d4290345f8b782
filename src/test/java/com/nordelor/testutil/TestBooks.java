/*
 * Writes small sample books in TXT, EPUB, FB2, PDF and UMD form into a folder the caller gives, so
 * tests can open or shelve real files. Each public builder puts together fixed Chinese chapter
 * headings and paragraph text, then writes the result to disk, through write or directly through a
 * zip stream or PDFBox. The EPUB, FB2 and UMD builders each embed a solid PNG made by png. The UMD
 * builder lays out its records through le, tag and data into one in-memory buffer and writes the
 * file only at the end. The class keeps no state between calls, so the builders can be called in
 * any order.
 */
package com.nordelor.testutil;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

/** Small books of each format, written by the tests into a folder they give. */
public final class TestBooks {
    private TestBooks() {
    }

    /** A TXT book with a title, an author line and chapters "第N章 ...", in the given charset. */
    public static File txt(File dir, String name, Charset charset, int chapters, int paragraphs) throws IOException {
        // The name is both the book's first line and, with ".txt" added, the file name. A fixed
        // author line and a blank line follow it before chapter 1.
        StringBuilder s = new StringBuilder(name).append("\n作者：张三\n\n");
        // Chapters count from 1 and paragraphs from 0. With chapters=2 and paragraphs=3 the book
        // has headings 第1章 山中1 and 第2章 山中2, each followed by 第c章第0段 to 第c章第2段. With chapters=0
        // only the title and author lines remain.
        for (int c = 1; c <= chapters; c++) {
            s.append("第").append(c).append("章 山中").append(c).append("\n");
            // Each paragraph line opens with two full-width spaces and ends with a newline.
            for (int p = 0; p < paragraphs; p++)
                s.append("　　第").append(c).append("章第").append(p)
                        .append("段。春天来了，山上的花都开了，小河里的水哗哗地流着，孩子们在河边玩耍。\n");
        }
        File f = new File(dir, name + ".txt");
        // The text is encoded only here, so one layout can be written in UTF-8, GBK or any charset
        // a test wants detected. String.getBytes replaces characters the charset cannot map.
        write(f, s.toString().getBytes(charset));
        return f;
    }

    /** A solid PNG of the given size and colour. */
    public static byte[] png(int w, int h, int color) {
        // ARGB_8888 plus eraseColor sets every pixel, alpha included, to the one colour.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the bytes.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** An EPUB 2 book: container, OPF (metadata, manifest, spine, cover), NCX contents, two chapters, one image. */
    public static File epub(File dir, String name, String title, String author) throws IOException {
        // Entries are written in a fixed order: mimetype, container, OPF, NCX, the two chapters,
        // then the image.
        File f = new File(dir, name + ".epub");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            // The EPUB container format needs mimetype as the first entry, uncompressed. A STORED
            // entry must have its size and CRC set before putNextEntry, or ZipOutputStream throws,
            // so the CRC32 of the exact bytes is computed first.
            byte[] mime = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry m = new ZipEntry("mimetype");
            m.setMethod(ZipEntry.STORED);
            m.setSize(mime.length);
            CRC32 crc = new CRC32();
            crc.update(mime);
            m.setCrc(crc.getValue());
            z.putNextEntry(m);
            z.write(mime);
            // container.xml points readers to OEBPS/content.opf, and every other path in the book
            // is relative to OEBPS.
            entry(z, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            // Title, author and name go into the XML as-is. The cover meta names the manifest id
            // cover-img. The spine lists c1 then c2, and its toc attribute names the NCX item.
            entry(z, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title>"
                    + "<dc:creator>" + author + "</dc:creator><dc:language>zh</dc:language><dc:identifier id=\"id\">" + name + "</dc:identifier>"
                    + "<meta name=\"cover\" content=\"cover-img\"/></metadata>"
                    + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"cover-img\" href=\"images/cover.png\" media-type=\"image/png\"/></manifest>"
                    + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            // The two navPoints have fixed labels that do not depend on the title argument, and
            // each points at one chapter file.
            entry(z, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head/><docTitle><text>" + title + "</text></docTitle><navMap>"
                    + "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>第一章 出山</text></navLabel><content src=\"c1.xhtml\"/></navPoint>"
                    + "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>第二章 入城</text></navLabel><content src=\"c2.xhtml\"/></navPoint>"
                    + "</navMap></ncx>");
            // Only chapter 1 shows the image, by a src relative to the chapter file, so the same
            // PNG serves as cover and inline picture.
            entry(z, "OEBPS/c1.xhtml", chapter("第一章 出山", "<p><img src=\"images/cover.png\" alt=\"图\"/></p>"));
            entry(z, "OEBPS/c2.xhtml", chapter("第二章 入城", ""));
            // The image has to land at OEBPS/images/cover.png, the path that both the manifest and
            // chapter 1 use.
            z.putNextEntry(new ZipEntry("OEBPS/images/cover.png"));
            z.write(png(60, 80, Color.rgb(40, 120, 200)));
            z.closeEntry();
        }
        return f;
    }

    /**
     * Builds one XHTML chapter: the title goes in both <title> and <h1>, followed by the extra
     * markup and six paragraphs numbered 第0段 to 第5段.
     */
    private static String chapter(String title, String extra) {
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>")
                .append(title).append("</title></head><body><h1>").append(title).append("</h1>").append(extra);
        for (int i = 0; i < 6; i++)
            s.append("<p>").append(title).append("第").append(i).append("段：远山如黛，近水含烟，行人匆匆赶路。</p>");
        return s.append("</body></html>").toString();
    }

    /** An FB2 book: title-info with a coverpage, two sections, and the cover as a base64 binary. */
    public static File fb2(File dir, String name, String title) throws IOException {
        // FB2 keeps binaries inline in its XML, so the cover is base64 text.
        String img = Base64.getEncoder().encodeToString(png(60, 80, Color.rgb(200, 80, 40)));
        // The coverpage href #cover.png has to match the id of the binary element written after
        // the body.
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<FictionBook xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\" xmlns:l=\"http://www.w3.org/1999/xlink\">"
                + "<description><title-info><genre>prose</genre><author><first-name>三</first-name><last-name>张</last-name></author>"
                + "<book-title>").append(title).append("</book-title><coverpage><image l:href=\"#cover.png\"/></coverpage><lang>zh</lang></title-info></description><body>");
        // Two sections, each with a title and six paragraphs that contain an emphasis element.
        for (int c = 1; c <= 2; c++) {
            s.append("<section><title><p>第").append(c).append("节</p></title>");
            for (int p = 0; p < 6; p++)
                s.append("<p>第").append(c).append("节第").append(p).append("段，<emphasis>风</emphasis>吹过树林。</p>");
            s.append("</section>");
        }
        s.append("</body><binary id=\"cover.png\" content-type=\"image/png\">").append(img).append("</binary></FictionBook>");
        File f = new File(dir, name + ".fb2");
        write(f, s.toString().getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** A PDF of the given number of pages with an outline entry for each page. */
    public static File pdf(File dir, String name, int pages) throws IOException {
        // Gives one outline item per page, titled "Chapter n" and pointing at page n with a
        // fit-page destination. For pages=3 the pages read Page 1 to Page 3 and the outline reads
        // Chapter 1 to Chapter 3.
        File f = new File(dir, name + ".pdf");
        try (PDDocument doc = new PDDocument()) {
            PDDocumentOutline outline = new PDDocumentOutline();
            doc.getDocumentCatalog().setDocumentOutline(outline);
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage();
                doc.addPage(page);
                // PDFBox needs each content stream closed before the document is saved, and
                // try-with-resources closes it on every pass.
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 36);
                    // Text starts 72 units from the left and 600 from the bottom. It uses 36-point
                    // Helvetica, one of the standard 14 fonts, which need no embedding.
                    cs.newLineAtOffset(72, 600);
                    cs.showText("Page " + (i + 1));
                    cs.endText();
                }
                PDPageFitDestination dest = new PDPageFitDestination();
                dest.setPage(page);
                PDOutlineItem item = new PDOutlineItem();
                item.setTitle("Chapter " + (i + 1));
                item.setDestination(dest);
                outline.addLast(item);
            }
            doc.save(f);
        }
        return f;
    }

    /**
     * Writes one deflated text entry as UTF-8. Every text entry except mimetype goes through here.
     */
    private static void entry(ZipOutputStream z, String path, String text) throws IOException {
        z.putNextEntry(new ZipEntry(path));
        z.write(text.getBytes(StandardCharsets.UTF_8));
        z.closeEntry();
    }

    /**
     * Creates missing parent folders first, so f must have a parent, as every File built from a
     * folder and a name does. The stream is closed even when the write fails.
     */
    public static void write(File f, byte[] data) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    /**
     * A text UMD book: title/author tags, content length, chapter offsets and titles, the text
     * (UTF-16LE, U+2029 line ends) in zlib blocks of 32 KB, the block index, a PNG cover.
     * Chapter c (1-based) is "第c章 河边c" followed by paragraphs lines.
     */
    public static File umd(File dir, String name, String title, int chapters, int paragraphs) throws IOException {
        // The whole text is built first, so chapter offsets and the title table are known before
        // any record is written.
        StringBuilder text = new StringBuilder();
        int[] offsets = new int[chapters];
        ByteArrayOutputStream titles = new ByteArrayOutputStream();
        for (int c = 1; c <= chapters; c++) {
            // Offsets are byte positions in the UTF-16LE content, where every character used here
            // takes two bytes, so the offset is text length times two. Chapter 1 starts at 0. With
            // paragraphs=0, chapter 2 starts at 16: the 7 characters of 第1章 河边1 plus one U+2029.
            offsets[c - 1] = text.length() * 2;
            String head = "第" + c + "章 河边" + c;
            byte[] t = head.getBytes(StandardCharsets.UTF_16LE);
            // Each title is stored as one length byte followed by its UTF-16LE bytes, so a title
            // fits only if its bytes number 255 or fewer.
            titles.write(t.length);
            titles.write(t);
            text.append(head).append('\u2029');
            for (int p = 0; p < paragraphs; p++)
                text.append("　　第").append(c).append("章第").append(p).append("段。Rain fell on the river 12.").append('\u2029');
        }
        byte[] content = text.toString().getBytes(StandardCharsets.UTF_16LE);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // The file opens with a fixed four-byte value in little-endian order.
        le(o, 0xDE9A9B89);
        tag(o, 1, 0, new byte[] {1, 0x12, 0x34});
        // Tags 2 and 3 hold the title and the fixed author name as UTF-16LE bytes.
        tag(o, 2, 0, title.getBytes(StandardCharsets.UTF_16LE));
        tag(o, 3, 0, "张三".getBytes(StandardCharsets.UTF_16LE));
        // Tag 0x0B holds the byte length of the whole uncompressed content.
        tag(o, 0x0B, 0, le(content.length));
        // Tag 0x83 holds the id 0x3001 of the data block written right after it. That block lists
        // one four-byte offset per chapter.
        tag(o, 0x83, 1, le(0x3001));
        ByteArrayOutputStream offs = new ByteArrayOutputStream();
        for (int off : offsets)
            le(offs, off);
        data(o, 0x3001, offs.toByteArray());
        // Tag 0x84 names block 0x3002, which holds the title table built above.
        tag(o, 0x84, 1, le(0x3002));
        data(o, 0x3002, titles.toByteArray());
        ByteArrayOutputStream ids = new ByteArrayOutputStream();
        // The content is cut into 32768-byte slices, and each slice is deflated on its own into a
        // block with ids counting up from 0x4001. For 70000 bytes the slices start at 0, 32768 and
        // 65536 and get ids 0x4001 to 0x4003, and the last slice is 4464 bytes. Empty content
        // writes no blocks.
        for (int at = 0, id = 0x4001; at < content.length; at += 32768, id++) {
            // A default Deflater writes the zlib format, with header and checksum, rather than raw
            // deflate.
            java.util.zip.Deflater d = new java.util.zip.Deflater();
            d.setInput(content, at, Math.min(32768, content.length - at));
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Each deflate call fills at most 4096 bytes, so the loop keeps going until the slice
            // is fully drained.
            while (!d.finished())
                z.write(buf, 0, d.deflate(buf));
            // A new Deflater is made for each slice, so end releases its native memory each time.
            d.end();
            data(o, id, z.toByteArray());
            // The ids are kept in order for the index block 0x3003.
            le(ids, id);
        }
        tag(o, 0x81, 1, le(0x3003));
        data(o, 0x3003, ids.toByteArray());
        // The cover tag body is the byte 1 followed by the little-endian id 0x3004 of the PNG
        // block.
        byte[] cover = new byte[5];
        cover[0] = 1;
        System.arraycopy(le(0x3004), 0, cover, 1, 4);
        tag(o, 0x82, 1, cover);
        data(o, 0x3004, png(60, 80, Color.rgb(40, 160, 80)));
        // The last tag gives the total file length. o.size() is the length before this tag, and
        // the tag adds 5 header bytes and 4 body bytes. If the buffer holds 1000 bytes, the tag
        // holds 1009, which is the final size.
        tag(o, 0x0C, 1, le(o.size() + 9));
        File f = new File(dir, name + ".umd");
        write(f, o.toByteArray());
        return f;
    }

    /**
     * Splits v into four bytes, lowest first; each cast keeps the low 8 bits of the shift. For
     * example, 0x3001 becomes 01 30 00 00.
     */
    private static byte[] le(int v) {
        return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private static void le(ByteArrayOutputStream o, int v) {
        o.write(le(v), 0, 4);
    }

    /** '#', the tag id (2 bytes), a flag, the length including these 5 bytes, the data. */
    private static void tag(ByteArrayOutputStream o, int id, int flag, byte[] body) {
        // The id is written low byte first. The length is a single byte, so a body can be at most
        // 250 bytes; a 4-byte body gives a length of 9.
        o.write('#');
        o.write(id);
        o.write(id >> 8);
        o.write(flag);
        o.write(5 + body.length);
        o.write(body, 0, body.length);
    }

    /** '$', the block id, the length including these 9 bytes, the data. */
    private static void data(ByteArrayOutputStream o, int id, byte[] body) {
        // The id and the total length are four-byte little-endian values, so a 100-byte body gives
        // a length of 109.
        o.write('$');
        le(o, id);
        le(o, 9 + body.length);
        o.write(body, 0, body.length);
    }
}
