/*
 * Converts a source file into an SWF preview by chaining format conversions. Text files become
 * DOCX through POI, ICO icons become PNG, pictures become PDF through iText, office files become
 * PDF through a headless soffice process reached over a socket, and PDF becomes SWF through the
 * subclass's genSwf. Static state is shared by every instance: cfg (read once from
 * docpreview_cfg.xml), the office connection and converter, swftoolHome, the extension patterns
 * and the extension-to-executable map. The constructor runs init to load config, start or connect
 * office and read the SWF tool folder. genDesSwf then drives the chain and deletes the
 * intermediate files after the SWF step.
 */
package com.galnevia.process.document.preview;

import com.artofsolving.jodconverter.openoffice.connection.OpenOfficeConnection;
import com.artofsolving.jodconverter.openoffice.connection.SocketOpenOfficeConnection;
import com.artofsolving.jodconverter.openoffice.converter.OpenOfficeDocumentConverter;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;
import com.galnevia.process.system.tools.dao.ToolsDAO;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.sf.image4j.codec.ico.ICODecoder;
import net.sf.json.JSONObject;

import org.apache.poi.xwpf.usermodel.LineSpacingRule;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public abstract class PreviewTool {
    /**
     * Name-to-value map shared by all instances and filled lazily by initCfg; keys read here
     * include officehost, officehome, officeport and swfhome.
     */
    protected static JSONObject cfg = null;

    /**
     * Used by getOfficeCfg when officehost is absent or blank in the config.
     */
    protected static String defOfficeHost = "127.0.0.1";

    /**
     * Maps a lowercase source extension to the swftools executable that genSwf looks up; from
     * genDesSwf only "pdf" ever reaches genSwf, because pictures are turned into PDF first.
     */
    protected static HashMap conventerMap = null;
    static {
        if (conventerMap == null) {
            conventerMap = new HashMap();
            conventerMap.put("jpg", "jpeg2swf.exe");
            conventerMap.put("jpeg", "jpeg2swf.exe");
            conventerMap.put("png", "png2swf.exe");
            conventerMap.put("gif", "gif2swf.exe");
            conventerMap.put("pdf", "pdf2swf.exe");
        }

    }

    /**
     * Extension classes tested by genDesSwf; each pattern is anchored at both ends, so the
     * lowercase extension must equal one alternative exactly.
     */
    public static Pattern basetxt = null;
    public static Pattern basedoc = null;
    public static Pattern pdf = null;
    public static Pattern swf = null;
    public static Pattern pic = null;
    public static Pattern ico = null;

    static {
        if (basetxt == null) {
            basetxt = Pattern
                    .compile("^(txt|inf|bat|xml|ini|java|js|vp|jsp|css)$");

            basedoc = Pattern.compile("^(xls|doc|ppt|xlsx|docx|pptx)$");
            pic = Pattern.compile("^(tif|tiff|bmp|png|gif|jpg|jpeg)$");
            ico = Pattern.compile("^(ico)$");
            pdf = Pattern.compile("^(pdf)$");
            swf = Pattern.compile("^(swf)$");

        }
    }

    protected static OpenOfficeConnection connection = null;

    protected static OpenOfficeDocumentConverter converter = null;

    protected static String swftoolHome = null;

    /**
     * Union of every extension the conversion chain handles, as one anchored pattern.
     */
    public static Pattern whiteList = Pattern
            .compile("^(inf|bat|xml|ini|java|js|vp|jsp|css|txt|xls|doc|ppt|xlsx|docx|pptx|pdf|png|gif|jpg|jpeg|bmp|tif|tiff|ico)$");

    /**
     * Per-instance flag that makes prepareConverter rerun initOffice even when a converter already
     * exists; genPdfByOffice sets it after a connection failure and clears it before each attempt.
     */
    boolean renewConnection = false;

    public PreviewTool() {
        init();

    }

    /**
     * Loads only on the first call; later calls reuse the same static object, so config file
     * changes are not seen afterwards.
     */
    protected static void initCfg() throws Exception {
        if (cfg == null) {

            cfg = getOfficeCfg();
        }

    }

    /**
     * 读取文档预览配置（docpreview_cfg.xml）
     * 
     * @return
     */
    protected static JSONObject getOfficeCfg() throws Exception {
        // Each child of the root element becomes one entry: the text of its name child is the key
        // and the text of its value child the value, with an empty string for a missing one. A
        // later entry with the same name overwrites an earlier one. Example: an item with name
        // officeport and value 8100 gives {"officeport":"8100"}.
        JSONObject json = null;

        ToolsDAO dao = new ToolsDAO();

        String cfgPath = dao.getConfigPath();

        String cfgFilePath = cfgPath + "/docpreview_cfg.xml";

        SAXReader reader = new SAXReader();
        org.dom4j.Document doc = reader.read(cfgFilePath);
        Element rootElm = doc.getRootElement();
        json = new JSONObject();
        for (Iterator it = rootElm.elementIterator(); it.hasNext();) {
            Element device = (Element) it.next();

            String key = "";

            String value = "";

            for (Iterator itri2 = device.elementIterator(); itri2.hasNext();) {
                Element entiry = (Element) itri2.next();
                if (entiry.getName().equals("name")) {
                    key = entiry.getText();
                }
                if (entiry.getName().equals("value")) {
                    value = entiry.getText();
                }
            }
            json.put(key, value);

        }
        // A missing or whitespace-only officehost falls back to the loopback default, so
        // getOfficeHost always has a value.
        if (json.get("officehost") == null
                || json.getString("officehost").trim().equals("")) {
            json.put("officehost", defOfficeHost);

        }

        return json;
    }
    
    protected String getOfficeHost(){
    	// Reads cfg directly, so initCfg must have run first.
    	return cfg.getString("officehost");
    }

    /**
     * 是否安装了office组件
     * 
     * @return
     */
    public static boolean hasPreviewTool() throws Exception {
        initCfg();
        // Only checks that the configured officehome path exists on disk, not that the soffice
        // executable is inside it.
        String officeHome = cfg.getString("officehome");
        if (!new File(officeHome).exists()) {
            return false;
        }
        return true;
    }

    protected void initSwfTool() throws Exception {
        initCfg();
        // The swfhome value is read once; a non-empty swftoolHome is kept for all later instances.
        if (swftoolHome == null || swftoolHome.equals("")) {
            swftoolHome = cfg.getString("swfhome");
        }

    }

    /**
     * office是否启动
     */
    public boolean officeStarted() {
        // 查看程序是否在运行
        boolean flag = false;
        // Runs the Windows tasklist command and reads its output to end of stream, then looks for
        // soffice.exe or soffice.bin anywhere in the text. Any failure to start or read leaves the
        // result false.
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("cmd /c tasklist");
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            InputStream in = p.getInputStream();
            byte[] buf = new byte[256];
            int n;
            while ((n = in.read(buf)) > 0)
                os.write(buf, 0, n);
            String text = os.toString();
            // 通过查看任务列表
            if (text.indexOf("soffice.exe") > -1
                    || text.indexOf("soffice.bin") > -1)
                flag = true;
            else
                flag = false;
        } catch (Exception ex) {
        } finally {
            // Closing all three pipes and destroying the process releases the child even when
            // reading failed.
            if (p != null) {
                closeQuietly(p.getInputStream());
                closeQuietly(p.getErrorStream());
                closeQuietly(p.getOutputStream());
                p.destroy();
            }
        }
        return flag;
    }

    /**
     * Accepts null and ignores an IOException on close.
     */
    private static void closeQuietly(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
        }
    }

    protected void initOffice() throws Exception {
        // When officehome is missing this returns without touching connection or converter, so
        // converter can stay null.
        if (!hasPreviewTool()) {
            return;
        }
        initCfg();
        String officeHome = cfg.getString("officehome");
        int officePort = cfg.getInt("officeport");

        try {

            // Only on first use: any running soffice.exe is killed, a headless soffice is launched
            // listening on the configured port, and the code then waits for it to appear.
            if (connection == null) {
                Runtime.getRuntime().exec("taskkill -f -im soffice.exe");
                Thread.sleep(200);
                String cmdStr = officeHome
                        + "\\program\\soffice.exe -headless -accept=\"socket,host=0,port="
                        + officePort + ";urp;\" -nofirststartwizard";

                Runtime.getRuntime().exec(cmdStr);
                // Polls tasklist every 100 ms; the loop breaks at the latest when i reaches 31,
                // which is 32 sleeps or about 3.2 s plus the tasklist runs.
                int i = 0;
                while (true) {
                    Thread.sleep(100);
                    if (officeStarted() || i > 30) {
                        break;
                    }
                    i++;
                }
                connection = new SocketOpenOfficeConnection(getOfficeHost(),
                        officePort);

            }
            // Runs for both a new and an existing connection; a new converter is built on every
            // successful call.
            connection.connect();
            converter = new OpenOfficeDocumentConverter(connection);

        } catch (Exception e) {

            // Any failure, including a refused connect, restarts soffice the same way and replaces
            // connection, but neither connects nor builds a converter here. The next call skips
            // the startup branch, because connection is no longer null, and connects directly.
            Runtime.getRuntime().exec("taskkill -f -im soffice.exe");
            Thread.sleep(300);
            String cmdStr = officeHome
                    + "\\program\\soffice.exe -headless -accept=\"socket,host=0,port="
                    + officePort + ";urp;\" -nofirststartwizard";

            Runtime.getRuntime().exec(cmdStr);
            int i = 0;
            while (true) {
                Thread.sleep(100);
                if (officeStarted() || i > 30) {
                    break;
                }
                i++;
            }
            connection = new SocketOpenOfficeConnection(getOfficeHost(),
                    officePort);

        }
    }

    protected void init() {
        // Failures are swallowed, so an instance can exist without config or office; conversion
        // later reaches office again through prepareConverter.
        try {
            initCfg();
            initOffice();
            initSwfTool();
        } catch (Exception e) {

        }

    }

    
    /**
     * 将ico转换为png图片
     * 
     * @param file
     * @param sdkDir
     */
    @SuppressWarnings({ "deprecation", "rawtypes" })
    protected File convertIco2Png(File file, String sdkDir) {
        try {
            // Keeps the widest image in the icon. The comparison is strict, so on a tie the
            // earlier image wins: widths 16, 32, 32 select the second. An IOException is printed
            // and null returned, and genDesSwf turns that null into its own error.
            List<BufferedImage> images = ICODecoder.read(file);
            // 多个图片，取宽度最大的
            BufferedImage colorMax = null;
            // 当前最大宽度
            int maxColorSize = 0;
            for (int i = 0; i < images.size(); i++) {
                BufferedImage image = images.get(i);
                if (image.getWidth() > maxColorSize) {
                    maxColorSize = image.getWidth();
                    colorMax = image;
                }
            }
            String desFile = genFilePath(file.getPath(), sdkDir, "png");

            File desfile = new File(desFile);
            ImageIO.write(colorMax, "png", desfile);

            return desfile;
        } catch (IOException e1) {

            e1.printStackTrace();
        }
        return null;
    }

    /**
     * 根据文件路径生成预览页面
     * 
     * @param filePath
     * @throws Exception
     */
    public String genDesSwf(String filePath) throws Exception {
        // The extension is the text after the last dot. A name with no dot gives index -1, and
        // substring(0, -1) throws, so input must carry an extension.
        File file = new File(filePath);
        String name = file.getName();
        int lastdotindex = name.lastIndexOf(".");
        String modulename = name.substring(0, lastdotindex); // 文件名

        String type = name.substring(lastdotindex + 1).toLowerCase(); // 文件类型

        File desFile = file;
        List<File> tempFiles = new ArrayList<File>();

        // The checks run in order and each one rewrites type, so a file can pass several steps.
        // For example, notes.txt becomes docx, then pdf, then swf, and logo.ico becomes png, then
        // pdf, then swf. Only intermediate outputs go into tempFiles; the source file and the
        // final SWF are kept.
        if (basetxt.matcher(type).matches()) { // 文本类文件

            desFile = genWordByPoi(desFile, modulename);

            type = "docx";
            tempFiles.add(desFile);
        }
        if (ico.matcher(type).matches()) { // 图标文件 .ico类型
            desFile = convertIco2Png(desFile, modulename);
            if (desFile == null) {
                throw new IOException(filePath + " 图标文件转换失败！");
            }
            type = "png";
            tempFiles.add(desFile);
        }

        if (pic.matcher(type).matches()) { // 生成pdf格式--图片类文件
            desFile = converPic2Pdf(desFile, modulename);
            type = "pdf";
            tempFiles.add(desFile);
        }

        if (basedoc.matcher(type).matches()) { // office类的文件（包括word）
            desFile = genPdfByOffice(desFile, modulename);
            type = "pdf";
            tempFiles.add(desFile);
        }

        // The SWF produced here is not added to tempFiles, so it survives the cleanup below.
        if (pdf.matcher(type).matches()) {
            desFile = genSwf(desFile, modulename, type);
            type = "swf";
        }

        delTempfiles(tempFiles);

        // A source that is already .swf skips every step and its own path is returned.
        if (swf.matcher(type).matches()) {
            return desFile.getPath();
        }

        // Extensions outside all patterns, such as vsd, pass through unchanged and yield an empty
        // string.
        return "";
    }

    protected void delTempfiles(List tempFiles) throws InterruptedException {
        // For each file, deletion is retried with a 100 ms pause while it still exists. The loop
        // gives up after 21 attempts (about 2.1 s) per file, leaving an undeletable file in place
        // without an error.
        int len = tempFiles.size();
        for (int i = 0; i < len; i++) {
            File file = (File) tempFiles.get(i);
            int j = 0;
            while (file.exists()) {
                file.delete();
                Thread.sleep(100);
                if (j >= 20) {
                    break;
                }
                j++;
            }
        }
    }

    @SuppressWarnings("unused")
    protected int getPercent(float h, float w) {
        // Returns the scale percent that fits a 210 by 297 sheet: taller images scale by height
        // against 297, others by width against 210. Example: h=594, w=300 gives 297/594*100 = 50.
        int p = 0;
        float p2 = 0.0f;
        if (h > w) {
            p2 = 297 / h * 100;
        } else {
            p2 = 210 / w * 100;
        }
        p = Math.round(p2);
        return p;
    }

    @SuppressWarnings("unused")
    protected int getPercent2(float h, float w) {
        // Only the width is used, giving the percent that makes the image 530 units wide. Example:
        // w=1060 gives 50 and w=265 gives 200, so small images are enlarged.
        int p = 0;
        float p2 = 0.0f;
        p2 = 530 / w * 100;
        p = Math.round(p2);
        return p;
    }

    /**
     * 转换图片为pdf
     * 
     * @param file
     * @param sdkDir
     * @return
     */
    protected File converPic2Pdf(File file, String sdkDir) throws Exception {
        // Writes a single-page PDF holding the picture, centred and scaled by getPercent2, into
        // the path from genFilePath with a pdf extension.
        if (!file.exists()) {
            throw new IOException(file.getPath() + " 文件不存在！");
        }

        String filename = file.getPath();
        String imgFile = filename;// 待处理的图片
        String desPdf = genFilePath(filename, sdkDir, "pdf");

        Document document = new Document();
        FileOutputStream fos = new FileOutputStream(desPdf);
        try {
            PdfWriter.getInstance(document, fos);
            document.open();
            Image img = Image.getInstance(imgFile);
            int p = getPercent2(img.getHeight(), img.getWidth());
            img.setAlignment(Image.MIDDLE);
            img.scalePercent(p);
            document.add(img);
            document.close();
        } finally {
            fos.close();
        }

        return new File(desPdf);
    }

    /**
     * 生成word文件
     * 
     * @param desFile
     * @param moduleName
     * @return
     * @throws IOException
     */
    protected File genWordByPoi(File desFile, String moduleName)
            throws IOException {
        if (!desFile.exists()) {
            throw new IOException(desFile.getPath() + " 文件不存在！");
        }
        // Only the output path is computed here; the file is written after all lines have been
        // read.
        File result = genEmptyOutWord(desFile, moduleName);

        // One paragraph with a single run holds the whole text. Each source line is appended to
        // the run followed by a line break, so source line breaks are kept inside one paragraph.
        XWPFDocument doc = new XWPFDocument();
        XWPFParagraph p1 = doc.createParagraph();
        p1.setWordWrap(true);
        p1.setPageBreak(true);
        p1.setAlignment(ParagraphAlignment.BOTH);
        p1.setSpacingLineRule(LineSpacingRule.EXACT);
        // The OOXML first-line indent is in twentieths of a point, so 600 is 30 points.
        p1.setIndentationFirstLine(600);
        XWPFRun r1 = p1.createRun();

        // The OOXML position unit is half-points, so the run is raised by 10 points.
        r1.setTextPosition(20);

        BufferedReader br = null;
        FileOutputStream out = null;
        try {
            // FileReader decodes with the platform default charset.
            br = new BufferedReader(new FileReader(desFile));
            // Waits for the reader to be ready only when the file is non-empty; an empty file
            // skips the wait and yields a document with no text.
            while (!br.ready() && desFile.length() > 0) {
                Thread.sleep(100);
            }
            String line = "";
            while ((line = br.readLine()) != null) {

                // A blank line is replaced by CRLF text so it still gets content before its break.
                if (line.equals("")) {
                    line = "\r\n";
                }
                r1.setText(line);
                r1.addBreak();

            }

            out = new FileOutputStream(result);
            doc.write(out);

            out.close();
        } catch (Exception e) {
            // Any failure, including an interrupted wait, is rethrown as an IOException naming the
            // source path.
            throw new IOException("生成word文件时出错：" + desFile.getPath(), e);
        } finally {
            closeQuietly(br);
            closeQuietly(out);
        }
        return result;
    }

    /**
     * 将文本转换成pdf
     * 
     * @param desFile
     * @param moduleName
     * @return
     * @throws IOException
     */
    @SuppressWarnings("unused")
    protected File genPdfByItext(File desFile, String moduleName)
            throws IOException {
        // Writes each text line as its own paragraph with a default Font, on an A4 page with
        // 50-point margins on every side.
        if (!desFile.exists()) {
            throw new IOException(desFile.getPath() + " 文件不存在！");
        }
        // 设置纸张大小
        Document document = new Document(new Rectangle(PageSize.A4), 50, 50,
                50, 50);

        File result = genEmptyOutPdf(desFile, moduleName);
        try {
            BufferedReader br = new BufferedReader(new FileReader(desFile));

            PdfWriter.getInstance(document, new FileOutputStream(result));
            document.open();

            Font f = new Font();

            while (!br.ready()) {
                Thread.sleep(100);
            }
            String line = "";
            while ((line = br.readLine()) != null) {

                String temp = line + "\r\n";
                if (temp.equals("")) {
                    temp = "\r\n";
                }
                Paragraph p = new Paragraph(temp, f);

                document.add(p);
            }
            document.close();
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Copies as characters through default-charset reader and writer, so the content is decoded
     * and re-encoded. copyFile instead copies raw bytes.
     */
    protected void copyFilePre(File file1, File file2) throws IOException {
        if (!file1.exists()) {
            throw new IOException(file1.getPath() + " 文件不存在！");
        }

        InputStreamReader in = null;
        OutputStreamWriter out = null;
        try {
            in = new InputStreamReader(new FileInputStream(file1));

            out = new OutputStreamWriter(new FileOutputStream(file2));
            char[] buf = new char[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // 关闭流
            in.close();
            out.close();
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }

    }

    protected void copyFile(File file1, File file2) throws IOException {

        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file1));

            out = new BufferedOutputStream(new FileOutputStream(file2));
            byte[] buf = new byte[5 * 1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // 刷新此缓冲的输出流
            out.flush();

        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }

    }

    /**
     * 通过cfg配置动态生成文件路径，不同操作系统生成的路径不同。
     * 
     * @param filePath
     *            例如： e:\demo\示例目录\示例文件.vsd,或者/home/demo
     *            /示例目录/示例文件.vsd
     * @param afterpath
     *            例如：swf
     * @return
     */
    protected abstract String genFilePath(String filePath, String afterfile,
            String afterpath);

    /**
     * 
     * 调用office进行文件转换
     * 
     * @param desFile
     * @param moduleName
     * @return
     * @throws IOException
     */
    protected File genPdfByOffice(File desFile, String moduleName)
            throws Exception {
        // Makes up to ten attempts, one second apart. Before each attempt prepareConverter ensures
        // a converter exists and the renew flag is cleared. When a failure is caused by
        // ConnectException, the flag is set and the connection is rebuilt before the pause. After
        // the tenth failure every error, whatever its cause, is reported with the same
        // special-characters message.
        if (!desFile.exists()) {
            throw new IOException(desFile.getPath() + " 文件不存在！");
        }
        File desPdf = genEmptyOutPdf(desFile, moduleName);

        int i = 0;
        while (true) {

            try {
                prepareConverter();
                setRenewConnection(false);

                converter.convert(desFile, desPdf);
                break;
            } catch (Exception e) {
                if (e.getCause() instanceof ConnectException) {
                    setRenewConnection(true);
                    prepareConverter();
                }
                i++;
                Thread.sleep(1000);
                if (i >= 10) {
                    throw new IOException("转换pdf文件时出错,错误信息：文件中包含特殊的字符！");
                }
            }

        }
        return desPdf;

    }

    /**
     * 
     * swftool（pdf2swf.exe、jpeg2swf）工具生成swf文件
     * 
     * @param desFile
     * @param moduleName
     * @param src_ext
     * @return
     * @throws Exception
     * @throws InterruptedException
     */
    protected abstract File genSwf(File desFile, String moduleName,
            String src_ext) throws Exception, InterruptedException;

    /**
     * 获取docname
     * 
     * @param file
     * @param moduleName
     * @return
     */
    protected String genSwfDocName(File file, String moduleName) {
        // moduleName is passed through as genFilePath's afterfile argument; the extension is swf.
        return genFilePath(file.getPath(), moduleName, "swf");

    }

    /**
     * 获取应用程序的信息
     * 
     * @param p
     * @throws IOException
     */
    protected String checkInfo(Process p) throws Exception {

        // Stdout is drained on a separate thread while this thread reads stderr, so neither pipe
        // fills up and stalls the child. The reader thread holds result's lock for its whole read.
        // Once it has started, the final synchronized block therefore waits until stdout is fully
        // read.
        final InputStream stdout = p.getInputStream();
        final JSONObject result = new JSONObject();

        result.put("msg", "");

        new Thread(new Runnable() {
            public void run() {

                BufferedReader brn = new BufferedReader(new InputStreamReader(
                        stdout)); // 获取命令行的标准输出

                synchronized (result) {

                    try {
                        String tempnamelines = "";
                        String namelines = "";
                        while ((namelines = brn.readLine()) != null) {

                            // Keeps the first non-empty line, replaced by the last line containing
                            // ERROR. Example: lines start, ERROR a, ok, ERROR b give "ERROR b";
                            // lines without ERROR give "start".
                            if (namelines.indexOf("ERROR") != -1) {
                                System.out.println(namelines);
                                tempnamelines = namelines;
                            }
                            if (tempnamelines.equals("")) {
                                tempnamelines = namelines;
                            }

                        }
                        result.put("msg", tempnamelines);

                    } catch (IOException e) {
                    }

                }

            }
        }).start();

        // 获取命令行输出的错误信息

        InputStream stderr = p.getErrorStream();

        BufferedReader br = new BufferedReader(new InputStreamReader(stderr));

        String line = null;
        StringBuilder sb = new StringBuilder();

        // Stderr lines are concatenated without separators.
        while ((line = br.readLine()) != null) {

            sb.append(line);

        }
        System.out.println("输出结果为：" + sb);

        p.waitFor();
        String errormsg = "";
        synchronized (result) {
            errormsg = result.getString("msg");
            errormsg = processErrorMsg(errormsg, sb.toString());
        }

        return errormsg;

    }

    /**
     * Starts from the stderr text, then appends the stdout line when it contains ERROR. A "too
     * complex to render" line replaces everything with a fixed message. Example: empty stderr and
     * "ERROR x" give "ERROR x"; empty stderr and no ERROR give "".
     */
    protected String processErrorMsg(String errormsg, String errormsg2) {

        String msg = "";

        if (!errormsg2.equals("")) {
            msg = errormsg2;
        }

        if (errormsg.indexOf("ERROR") != -1) {
            msg += errormsg;
        }

        if (errormsg.indexOf("This file is too complex to render") != -1) {
            msg = "文件太大(复杂)，无法转化成flash!";
        }
        return msg;
    }

    /**
     * 获取应用程序的信息
     * 
     * @param p
     * @throws IOException
     */
    protected void checkInfoPre(Process p) throws IOException {

        try {
            // 获取命令行的标准输出

            InputStream stdout = p.getInputStream();
            // Reads stdout completely and only then reads stderr.
            BufferedReader brn = new BufferedReader(new InputStreamReader(
                    stdout));
            String line = "";
            StringBuilder sb = new StringBuilder();
            while ((line = brn.readLine()) != null) {

                // Each line gets a leading space, so a line starting with Fatal also matches the
                // case-insensitive " fatal " check below.
                sb.append(" " + line);

            }
            System.out.println("生成flash信息为：" + sb);
            if (sb.toString().toLowerCase().indexOf(" fatal ") != -1) {
                throw new IOException("转换为flash时出错,错误信息:" + sb);
            }

            // 获取命令行输出的错误信息

            InputStream stderr = p.getErrorStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(stderr));

            line = null;
            sb = new StringBuilder();
            while ((line = br.readLine()) != null) {

                sb.append(line);

            }
        } catch (IOException e) {
            // IOExceptions, including the fatal one, propagate; any other exception is ignored,
            // and the stderr text is read and dropped.
            throw e;
        } catch (Exception e) {
        }

    }

    protected void setRenewConnection(boolean renewConnection) {
        this.renewConnection = renewConnection;
    }

    /**
     * 
     * 生成odt格式文件
     * 
     * @param desFile
     * @param moduleName
     * @return
     * @throws IOException
     */
    protected File genODTFile(File desFile, String moduleName)
            throws IOException {

        // The text is copied into a file with an odt extension, not converted to another format.
        File result = new File(genFilePath(desFile.getPath(), moduleName, "odt"));

        copyFilePre(desFile, result);
        return result;
    }

    /**
     * 生成要输出的pdf空文件
     * 
     * @param desFile
     * @param moduleName
     * @return
     */
    protected File genEmptyOutPdf(File desFile, String moduleName) {
        // Despite the name, no file is written; only the path is computed, although genFilePath
        // may create parent folders.
        String desPdf = genFilePath(desFile.getPath(), moduleName, "pdf");
        return new File(desPdf);
    }

    /**
     * 生成要输出的word空文件
     * 
     * @param desFile
     * @param moduleName
     * @return
     */
    protected File genEmptyOutWord(File desFile, String moduleName) {
        String desWord = genFilePath(desFile.getPath(), moduleName, "docx");
        return new File(desWord);
    }

    /**
     * pdf转换的准备工作 ,主要连接LibreOffice
     * 
     * @throws Exception
     */
    protected void prepareConverter() throws Exception {
        // Runs initOffice only when there is no converter or renewal is requested. It retries
        // every 100 ms and throws after the 6001st failure, about ten minutes plus initOffice's
        // own time. If officehome is missing, initOffice returns normally, so the loop ends with
        // converter possibly still null.
        int i = 0;
        if (converter == null || renewConnection) {
            while (true) {
                try {
                    initOffice();
                    break;
                } catch (Exception e) {
                    i++;
                    if (i > 6000) {
                        throw new IOException("转换pdf文件时出错,错误信息：无法连接LibreOffice！");
                    }
                    Thread.sleep(100);
                }
            }

        }
    }

}
