/*
 * SAX handler that streams the base64 text of a content element into a file during parsing, and
 * records a SOAP Fault instead of failing at once. startElement opens the file on content, and
 * creates the fault and a text buffer on soap:Fault. characters decodes content in whole
 * four-character groups and collects fault detail text, and endElement closes the file and clears
 * the buffer. After parsing, the caller invokes throwIfFault to raise any recorded fault, and
 * closeOutputStream releases the file if parsing stops early.
 */
package com.cybozu.kunailite.common.util;

import android.util.Base64;

import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.cybozu.kunailite.common.exception.IoFailureException;
import com.cybozu.kunailite.common.log.Logger;

/**
 * 添付ファイル取得時のレスポンスを解析し、内容をファイルに保存するハンドラクラスです。
 * SOAP Faultを受信した場合は例外として保持します。
 *
 */
public final class SoapFaultHandler extends DefaultHandler {

    private String fileName = null;
    private String directory = null;
    private String currentTag = "";
    /**
     * Non-null once a soap:Fault element has started.
     */
    private IoFailureException fault = null;
    private FileOutputStream outputStream = null;
    /**
     * Holds base64 characters not yet decoded, or fault text; it is null until a content or
     * soap:Fault element starts.
     */
    private StringBuffer contentBuffer = null;

    /**
     * 解析中にSOAP Faultを受信していた場合、その例外をスローする。
     */
    public void throwIfFault() {
        if (fault != null) {
            // sneakyThrow lets the IoFailureException out without a throws clause here; the throw
            // keyword only satisfies the compiler, since sneakyThrow never returns.
            throw sneakyThrow(fault);
        }
    }

    /**
     * 添付ファイルを保存するディレクトリとファイル名を保持する。
     *
     * @param directory ディレクトリ
     * @param fileName  ファイル名
     */
    public SoapFaultHandler(String directory, String fileName) {
        this.fileName = fileName;
        this.directory = directory;
    }

    /**
     * 保存ファイルの出力ストリームを閉じる。
     */
    public void closeOutputStream() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception e) {
                Logger.warning(e);
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Thread.interrupted() also clears the thread's interrupt flag; while the thread is
        // interrupted, a content chunk is skipped and not written.
        if ((currentTag.equalsIgnoreCase("content")) && (!Thread.interrupted())) {
            int len = start + length;
            try {
                // Leading and trailing newline, form feed, space and carriage return are trimmed
                // from this chunk only; whitespace inside it is kept.
                int head = start;
                while ((head < len)
                        && ((ch[head] == '\n') || (ch[head] == '\f')
                        || (ch[head] == ' ') || (ch[head] == '\r'))) {
                    head++;
                }

                int tail = len;
                while ((tail > head)
                        && ((ch[(tail - 1)] == '\n') || (ch[(tail - 1)] == '\f')
                        || (ch[(tail - 1)] == ' ') || (ch[(tail - 1)] == '\r'))) {
                    tail--;
                }

                contentBuffer.append(ch, head, tail - head);

                int contentLength = contentBuffer.length();
                if (contentLength > 0) {
                    // Only the longest prefix whose length is a multiple of 4 is decoded, because
                    // base64 works in groups of four: with 10 buffered characters, the first 8
                    // become 6 bytes and 2 wait for the next chunk.
                    byte[] bytes = Base64.decode(contentBuffer.substring(0, contentLength / 4 * 4).getBytes(), 0);
                    outputStream.write(bytes, 0, bytes.length);
                    contentBuffer.delete(0, contentLength / 4 * 4);
                }
            } catch (Exception e) {
                // Decoding and write errors are wrapped, so the parser stops with a SAXException.
                SAXException e2 = new SAXException(e);
                throw e2;
            }
        } else if (currentTag.equals("code") || currentTag.equals("diagnosis")
                || currentTag.equals("cause") || currentTag.equals("counter_measure")) {
            contentBuffer.append(ch);
        } else if (currentTag.equals("soap:Text")) {
            contentBuffer.append(ch);
        }
    }

    @Override
    public void endElement(String namespanceUri, String localName, String qName) {
        // The branch follows currentTag, the last element started, not the qName being closed.
        if (currentTag.equalsIgnoreCase("content")) {
            closeOutputStream();
            outputStream = null;
        } else if (currentTag.equals("code")) {
            if (fault != null) {
                stripWhitespace(contentBuffer.toString());
            }
            // Clearing after each detail element keeps their texts apart.
            contentBuffer.delete(0, contentBuffer.length());
        } else if (currentTag.equals("diagnosis")) {
            if (fault != null) {
                stripWhitespace(contentBuffer.toString());
            }
            contentBuffer.delete(0, contentBuffer.length());
        } else if (currentTag.equals("cause")) {
            if (fault != null) {
                stripWhitespace(contentBuffer.toString());
            }
            contentBuffer.delete(0, contentBuffer.length());
        } else if (currentTag.equals("counter_measure")) {
            if (fault != null) {
                stripWhitespace(contentBuffer.toString());
            }
            contentBuffer.delete(0, contentBuffer.length());
        } else if (currentTag.equals("soap:Text")) {
            if (fault != null) {
                stripWhitespace(contentBuffer.toString());
            }
            contentBuffer.delete(0, contentBuffer.length());
        }
    }

    @Override
    public void startElement(String namespaceUri, String localName, String qName, Attributes atts) {
        currentTag = qName;

        if (qName.equalsIgnoreCase("content")) {
            try {
                // The file is created under the directory and name given to the constructor, and a
                // fresh buffer starts for this element.
                this.outputStream = new FileOutputStream(FileUtils.createFile(directory, fileName));
                contentBuffer = new StringBuffer();
            } catch (Exception e) {
                SAXException e2 = new SAXException(e);
                // startElement here declares no SAXException, so the wrapper is thrown through
                // sneakyThrow.
                throw sneakyThrow(e2);
            }
        } else if (currentTag.equalsIgnoreCase("soap:Fault")) {
            fault = new IoFailureException();
            contentBuffer = new StringBuffer();
        }
    }

    public static String stripWhitespace(String src) {
        if (src != null) {
            // \s* matches runs of whitespace, so every whitespace character is removed: "a b\n c"
            // becomes "abc"; null gives an empty string.
            Pattern pt = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = pt.matcher(src);
            return m.replaceAll("");
        }
        return "";
    }

    /**
     * 検査例外を宣言せずにスローする。
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the checked exception is thrown unchanged while
        // the compiler sees only the unchecked T.
        throw (T) thrown;
    }
}
