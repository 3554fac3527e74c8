/*
 * Collects unrelated static helpers in one singleton object: attribute-id arrays and float masks
 * for views, a device identifier kept through LocalDrmStore, conversion of .html and .txt files to
 * PDF with iText, and small helpers for dates, input hints, cache folders and object descriptions.
 * HTML goes through convertHtmlFile, then convertHtmlStream, htmlToPdf and closeHtmlTags. Text
 * goes through convertTextFile, then detectCharset and textToPdf. Both write into the convert
 * folder under AppUtils.getFileDataPath, named by a timestamp. They return a PDF path, an
 * "error_..." code string or null in the same String result, so callers must tell these apart.
 * getDrmId computes and stores its value only while the stored one is empty, so later calls return
 * the saved string.
 */
package app.convert

import android.Manifest
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.media.MediaDrm
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewParent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import app.model.LabeledStrings
import com.appxy.tinyfax.R
import com.google.common.util.concurrent.ListenableFuture
import com.itextpdf.text.Document
import com.itextpdf.text.DocumentException
import com.itextpdf.text.Element
import com.itextpdf.text.Font
import com.itextpdf.text.PageSize
import com.itextpdf.text.Paragraph
import com.itextpdf.text.pdf.BaseFont
import com.itextpdf.text.pdf.PdfWriter
import com.itextpdf.tool.xml.XMLWorkerHelper
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.guava.asListenableFuture
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone
import java.util.UUID
import java.util.regex.Pattern
import com.google.android.material.textfield.TextInputLayout
import com.nostra13.universalimageloader.utils.L
import app.util.AppUtils
import app.util.PdfFontProvider
import billing.verify.LocalDrmStore

object DocumentConverter {
    
    /**
     * Attribute-id arrays like this one are plain ordered lists. If one is passed to
     * obtainStyledAttributes, each TypedArray index is the attribute's position here, so
     * reordering or inserting entries shifts every index after it.
     */
    @JvmField
    val frameStyleable = intArrayOf(
        R.attr.backgroundColor,
        R.attr.controlDrawable,
        R.attr.controlDrawable1,
        R.attr.controlLocation,
        R.attr.controlLocation1,
        R.attr.degree,
        R.attr.editable,
        R.attr.frameColor,
        R.attr.framePadding,
        R.attr.frameWidth,
        R.attr.scale,
        R.attr.src,
        R.attr.src1
    )
    
    @JvmField
    val switchItemStyleable = intArrayOf(
        R.attr.checked,
        R.attr.darkMode,
        R.attr.icon,
        R.attr.notice,
        R.attr.showSubIcon,
        R.attr.showSwitch,
        R.attr.subTitle,
        R.attr.title,
        R.attr.underLine
    )
    
    @JvmField
    val tradeItemStyleable = intArrayOf(
        R.attr.chosed,
        R.attr.chosedBackground,
        R.attr.dataType,
        R.attr.sellType,
        R.attr.subTitle,
        R.attr.subType,
        R.attr.title
    )
    
    /**
     * Framework attributes take indices 0 and 1 here, and the app's card attributes start at index
     * 2.
     */
    @JvmField
    val cardViewStyleable = intArrayOf(
        android.R.attr.minWidth,
        android.R.attr.minHeight,
        R.attr.cardBackgroundColor,
        R.attr.cardCornerRadius,
        R.attr.cardElevation,
        R.attr.cardMaxElevation,
        R.attr.cardPreventCornerOverlap,
        R.attr.cardUseCompatPadding,
        R.attr.contentPadding,
        R.attr.contentPaddingBottom,
        R.attr.contentPaddingLeft,
        R.attr.contentPaddingRight,
        R.attr.contentPaddingTop
    )
    
    @JvmField
    val viewStyleable = intArrayOf(
        android.R.attr.name,
        android.R.attr.id,
        android.R.attr.tag
    )
    
    @JvmField
    val drawerLayoutStyleable = intArrayOf(
        R.attr.keylines,
        R.attr.statusBarBackground
    )
    
    @JvmField
    val childLayoutStyleable = intArrayOf(
        android.R.attr.layout_gravity,
        R.attr.layout_anchor,
        R.attr.layout_anchorGravity,
        R.attr.layout_behavior,
        R.attr.layout_dodgeInsetEdges,
        R.attr.layout_insetEdge,
        R.attr.layout_keyline
    )
    
    @JvmField
    val progressStyleable = intArrayOf(
        R.attr.progress_reached_bar_height,
        R.attr.progress_reached_color,
        R.attr.progress_text_color,
        R.attr.progress_text_offset,
        R.attr.progress_text_size,
        R.attr.progress_text_visibility,
        R.attr.progress_unreached_bar_height,
        R.attr.progress_unreached_color
    )
    
    @JvmField
    val radiusStyleable = intArrayOf(R.attr.radius)
    
    @JvmField
    val radiusSizeStyleable = intArrayOf(R.attr.radiusSize)
    
    @JvmField
    val diameterStyleable = intArrayOf(R.attr.diameter)
    
    @JvmField
    val iconTitleStyleable = intArrayOf(
        R.attr.checked,
        R.attr.icon,
        R.attr.tintIcon,
        R.attr.title,
        R.attr.titleTextColor
    )
    
    /**
     * Four eight-value masks chosen by getStateMatrix for states 1 to 4. Their even positions are
     * flipped by negativeCorner and their odd positions by negativeMatrix.
     */
    @JvmField
    val stateMaskOne = floatArrayOf(
        0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f
    )
    
    @JvmField
    val stateMaskTwo = floatArrayOf(
        1f, 1f, 1f, 0f, 0f, 1f, 0f, 0f
    )
    
    @JvmField
    val stateMaskThree = floatArrayOf(
        1f, 0f, 0f, 0f, 1f, 1f, 0f, 1f
    )
    
    @JvmField
    val stateMaskFour = floatArrayOf(
        0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f
    )
    
    /**
     * Bounds are inclusive and min is checked first. clamp(15, 0, 10) gives 10, clamp(-3, 0, 10)
     * gives 0, and with min greater than max a low value returns min.
     */
    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int): Int = 
        when {
            value < min -> min
            value > max -> max
            else -> value
        }
    
    /**
     * Picks a mask by state and optionally flips half of its entries. State 0 throws
     * NullPointerException. States 2, 3 and 4 pick masks two to four, and every other value,
     * including 1, negatives and anything above 4, picks stateMaskOne.
     */
    @JvmStatic
    fun getStateMatrix(state: Int, negativeCorner: Boolean, negativeMatrix: Boolean): FloatArray {
        return if (state == 0) {
            throw NullPointerException()
        } else {
            var matrix = when (state - 1) {
                1 -> stateMaskTwo
                2 -> stateMaskThree
                3 -> stateMaskFour
                else -> stateMaskOne
            }

            if (negativeCorner) {
                // The mask is cloned before toggling so the shared @JvmField arrays are never
                // changed. For state 2 with negativeCorner, [1,1,1,0,0,1,0,0] becomes
                // [0,1,0,0,1,1,1,0].
                val temp = matrix.clone()
                for (index in matrix.indices step 2) {
                    temp[index] = toggle(temp[index])
                }
                matrix = temp
            }

            // Works after the corner pass on the possibly toggled copy, so passing both flags
            // flips every entry.
            if (negativeMatrix) {
                val temp = matrix.clone()
                for (index in 1 until matrix.size step 2) {
                    temp[index] = toggle(temp[index])
                }
                matrix = temp
            }

            matrix
        }
    }
    
    /**
     * 切换浮点数：0f 切换为 1f，其他值切换为 0f
     */
    @JvmStatic
    fun toggle(value: Float): Float = when (value) {
        // Any value other than 0f maps to 0f, so 0.5f and 2f both become 0f. toggle is therefore a
        // true inverse only on masks that hold nothing but 0f and 1f.
        0f -> 1f
        else -> 0f
    }
    
    @JvmField
    val nameTagStyleable = intArrayOf(
        android.R.attr.name,
        android.R.attr.tag
    )
    
    /**
     * Both the framework and the app versions of alpha and lStar are listed, at indices 1 and 2
     * and then 3 and 4, so each can be read separately.
     */
    @JvmField
    val colorStyleable = intArrayOf(
        android.R.attr.color,
        android.R.attr.alpha,
        android.R.attr.lStar,
        R.attr.alpha,
        R.attr.lStar
    )
    
    @JvmField
    val fontProviderStyleable = intArrayOf(
        R.attr.fontProviderAuthority,
        R.attr.fontProviderCerts,
        R.attr.fontProviderFetchStrategy,
        R.attr.fontProviderFetchTimeout,
        R.attr.fontProviderPackage,
        R.attr.fontProviderQuery,
        R.attr.fontProviderSystemFontFamily
    )
    
    /**
     * Indices 0 to 4 hold the framework font attributes and 5 to 9 the app's attributes of the
     * same names, in a different order.
     */
    @JvmField
    val fontStyleable = intArrayOf(
        android.R.attr.font,
        android.R.attr.fontWeight,
        android.R.attr.fontStyle,
        android.R.attr.ttcIndex,
        android.R.attr.fontVariationSettings,
        R.attr.font,
        R.attr.fontStyle,
        R.attr.fontVariationSettings,
        R.attr.fontWeight,
        R.attr.ttcIndex
    )
    
    @JvmField
    val gradientStyleable = intArrayOf(
        android.R.attr.startColor,
        android.R.attr.endColor,
        android.R.attr.type,
        android.R.attr.centerX,
        android.R.attr.centerY,
        android.R.attr.gradientRadius,
        android.R.attr.tileMode,
        android.R.attr.centerColor,
        android.R.attr.startX,
        android.R.attr.startY,
        android.R.attr.endX,
        android.R.attr.endY
    )
    
    @JvmField
    val offsetStyleable = intArrayOf(
        android.R.attr.color,
        android.R.attr.offset
    )

    /**
     * Returns the identifier saved under "local_drm_value", computing and saving one on first use.
     * It returns "" when LocalDrmStore.preferences is null.
     */
    @JvmStatic
    fun getDrmId(context: Context): String? {
        // The static preferences field is read only after getInstance(context) has run, here and
        // again before the final read.
        LocalDrmStore.getInstance(context)
        val preferences = LocalDrmStore.preferences
        val drmValue = if (preferences == null) {
            ""
        } else {
            preferences.getString("local_drm_value", "")
        }
        
        if (TextUtils.isEmpty(drmValue)) {
            try {
                val widevineUuidLsb = -6645017420763422227L
                val widevineUuidMsb = -1301668207276963122L
                // Builds a UUID from the two fixed halves, most significant first, and asks
                // MediaDrm for that scheme's device-unique-id property.
                val widevineUuid = UUID(widevineUuidMsb, widevineUuidLsb)
                val mediaDrm = MediaDrm(widevineUuid)
                val widevineId = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
                
                if (widevineId == null) {
                    val uuid = getDeviceId()
                    LocalDrmStore.getInstance(context).saveDrmValue(uuid)
                } else {
                    val widevineIdString = StringBuilder()
                    for (i in widevineId.indices) {
                        // Each byte becomes two lowercase hex digits, with negative bytes
                        // formatted unsigned. The bytes 0x0A and 0xFF give "0aff", so the stored
                        // string is twice the byte count long.
                        widevineIdString.append(String.format("%02x", widevineId[i]))
                    }
                    LocalDrmStore.getInstance(context).saveDrmValue(widevineIdString.toString())
                }
            } catch (e: Exception) {
                val uuid = getDeviceId()
                LocalDrmStore.getInstance(context).saveDrmValue(uuid)
            } catch (e: Error) {
                val uuid = getDeviceId()
                LocalDrmStore.getInstance(context).saveDrmValue(uuid)
            }
        }
        
        // Reads the value back from preferences instead of returning the local string, so the
        // result is whatever saveDrmValue actually stored.
        LocalDrmStore.getInstance(context)
        val preferences2 = LocalDrmStore.preferences
        val drmValue2 = if (preferences2 != null) {
            preferences2.getString("local_drm_value", "")
        } else {
            ""
        }
        return drmValue2
    }

    @JvmStatic
    fun getDeviceId(): String {
        // Each term is one digit (the length modulo 10) appended as text, so the result is "35"
        // followed by seven digits. A BOARD name of 12 characters adds "2".
        val m_szDevIDShort = "35" +
                Build.BOARD.length % 10 + Build.BRAND.length % 10 +
                Build.CPU_ABI.length % 10 + Build.DEVICE.length % 10 +
                Build.MANUFACTURER.length % 10 + Build.MODEL.length % 10 +
                Build.PRODUCT.length % 10
        // The serial is fetched by reflection, and any failure returns early with the short
        // string's hash used for both UUID halves.
        val serial = try {
            val clazz = Build::class.java
            val field = clazz.getField("SERIAL")
            field.get(null).toString()
        } catch (e: Exception) {
            val deviceId = UUID(m_szDevIDShort.hashCode().toLong(), m_szDevIDShort.hashCode().toLong())
            return deviceId.toString()
        }
        // The high half comes from the digit string's hash and the low half from the serial's
        // hash. Each Int hash is sign-extended to a Long, so equal Build values always give the
        // same id.
        val deviceId = UUID(m_szDevIDShort.hashCode().toLong(), serial.hashCode().toLong())
        return deviceId.toString() //当前唯一设备号
    }
    
    
    /**
     * 转换html文件到pdf
     * 
     * @param context 上下文
     * @param filePath 文件路径
     * @return pdf文件路径、错误信息或null
     */
    @JvmStatic
    fun convertHtmlFile(context: Context, filePath: String): String? {
        val htmlFile = File(filePath)
        // Errors come back as code strings in the same result channel as the PDF path.
        if (!htmlFile.exists()) {
            return "error_no_file"
        }
        
        val fn = htmlFile.name
        // The suffix check is case-sensitive and exact, so "a.HTML" and "a.htm" are both rejected.
        if (!fn.endsWith(".html")) {
            return "error_file_not_support"
        }
        
        try {
            val inputStream = htmlFile.inputStream()
            return convertHtmlStream(inputStream, AppUtils.formatTimestampCompact(System.currentTimeMillis()) + ".pdf", context)
        } catch (e: FileNotFoundException) {
            return "error_no_file"
        }
    }
    
    /**
     * 转换文本文件到pdf
     * 
     * @param context 上下文
     * @param filePath 文件路径
     * @return pdf文件路径、错误信息或null
     */
    @JvmStatic
    fun convertTextFile(context: Context, filePath: String): String? {
        try {
            val inputFile = File(filePath)
            if (!inputFile.exists()) {
                return "error_no_file"
            }
            
            val fn = inputFile.name
            if (!fn.endsWith(".txt")) {
                return "error_file_not_support"
            }
            
            // 检查文件大小是否超过限制 (20MB)
            if (inputFile.length() > 20 * 1024 * 1024) {
                return "error_over_limit"
            }
            
            // The whole file is buffered in memory so its bytes can be read twice: once to guess
            // the charset and once to convert.
            val fin = FileInputStream(inputFile)
            val baos = java.io.ByteArrayOutputStream()
            val buf = ByteArray(1024)
            var len: Int
            while (fin.read(buf).also { len = it } > -1) {
                baos.write(buf, 0, len)
            }
            baos.flush()
            
            // A separate ByteArrayInputStream is used for each step because detectCharset closes
            // the stream it reads.
            val charset = detectCharset(ByteArrayInputStream(baos.toByteArray()))
            val outputName = AppUtils.formatTimestampCompact(System.currentTimeMillis()) + ".pdf"
            return textToPdf(context, ByteArrayInputStream(baos.toByteArray()), outputName, charset)
        } catch (e: FileNotFoundException) {
            return "error_no_file"
        } catch (e: IOException) {
            e.printStackTrace()
        }
        
        return null
    }
    
    /**
     * 转换html流到pdf
     * 
     * @param inputStream 输入流
     * @param outputName 输出文件名
     * @param context 上下文
     * @return pdf文件路径或null
     */
    @JvmStatic
    fun convertHtmlStream(inputStream: InputStream, outputName: String, context: Context): String? {
        try {
            val sb = StringBuffer()
            var char: Int
            val buf = CharArray(1024)
            // The bytes are decoded with the platform default charset, whatever the HTML file
            // declares.
            val reader = InputStreamReader(inputStream, Charset.defaultCharset())
            while (reader.read(buf).also { char = it } != -1) {
                sb.append(buf, 0, char)
            }
            inputStream.close()
            
            val basePath = AppUtils.getFileDataPath(context) + "/convert/"
            val bp = File(basePath)
            if (!bp.exists()) {
                bp.mkdirs()
            }
            
            // The cast throws ClassCastException if the context is not a ContextWrapper.
            // Activities, services and Application are ContextWrappers.
            return htmlToPdf(basePath, sb.toString(), outputName, context as ContextWrapper)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }
    
    /**
     * 从html生成pdf文件
     * 
     * @param basePath 基础路径
     * @param html html内容
     * @param fileName 文件名
     * @param context 上下文
     * @return pdf文件路径或null
     */
    @JvmStatic
    fun htmlToPdf(basePath: String, html: String, fileName: String, context: ContextWrapper): String? {
        // An existing file with the same name is overwritten when the FileOutputStream opens.
        val pdfFile = File(basePath, fileName)
        try {
            val document = Document()
            val writer = PdfWriter.getInstance(document, 
                java.io.FileOutputStream(pdfFile))
            document.open()
            
            var head: String? = null
            if (html.contains("<head>") && html.contains("</head>")) {
                // The head slice runs from "<head>" up to but not including "</head>". For
                // "<head><style>p{}</style></head>" it is "<head><style>p{}</style>".
                head = html.substring(html.indexOf("<head>"), html.indexOf("</head>"))
            }
            
            var uhtml = if (html.contains("<body") && html.contains("</body>")) {
                // The +7 is the length of "</body>", so the slice keeps the closing tag.
                // "<body><p>x</p></body>" is taken whole and whatever follows is dropped.
                html.substring(html.indexOf("<body"), html.indexOf("</body>") + 7)
            } else {
                // Without a body pair the whole text is used, minus the head slice if there is
                // one.
                html.replace(head ?: "", "")
            }
            
            // The XML worker needs well-formed markup, so void tags listed in R.array.html_tag are
            // self-closed first.
            uhtml = closeHtmlTags(uhtml, context)
            
            val `is` = ByteArrayInputStream(uhtml.toByteArray(Charset.defaultCharset()))
            val htmlInputStream = `is`
            val headInputStream = head?.let { ByteArrayInputStream(it.toByteArray(Charset.defaultCharset())) }
            
            val xmlWorkerHelper = XMLWorkerHelper.getInstance()
            // The head slice is passed in parseXHtml's stylesheet stream slot, and fonts come from
            // PdfFontProvider.
            xmlWorkerHelper.parseXHtml(writer, document, htmlInputStream,
                headInputStream, Charset.defaultCharset(), PdfFontProvider())
            
            document.close()
            return pdfFile.path
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: DocumentException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }
    
    /**
     * 关闭html标签，使其成为可解析的xml
     * 
     * @param sources 源html字符串
     * @param context 上下文
     * @return 处理后的html字符串
     */
    @JvmStatic
    fun closeHtmlTags(sources: String, context: Context): String {
        var updateds = sources
        val htmlTagResIDs = context.resources.getStringArray(R.array.html_tag)
        
        for (htmlitem in htmlTagResIDs) {
            if (updateds.contains("<$htmlitem")) {
                // The tag name is inserted into a regex without escaping, so names must not
                // contain regex metacharacters.
                updateds = updateds.replace(Regex("<$htmlitem>"), "<${htmlitem}/>")
                
                val closeTags = ArrayList<String>()
                val pattern = Pattern.compile("<$htmlitem(.+?)>")
                val matcher = pattern.matcher(updateds)
                
                while (matcher.find()) {
                    val item = matcher.group(1)
                    // Tags already self-closed, including the "<name/>" just produced, capture
                    // text ending in "/" and are skipped. This keeps "/>" from becoming "//>".
                    if (!item.endsWith("/")) {
                        closeTags.add(item)
                    }
                }
                
                for (item in closeTags) {
                    // Replaces every occurrence of "attrs>" in the whole string, not just inside
                    // that tag. For name "br", the text <br class="a"> becomes <br class="a"/>.
                    updateds = updateds.replace("$item>", "$item/>")
                }
            }
        }
        return updateds
    }
    
    /**
     * 检测字符集
     * 
     * @param inputStream 输入流
     * @return 字符集名称
     */
    @JvmStatic
    fun detectCharset(inputStream: InputStream): String {
        var charset = "GBK"
        val first3Bytes = ByteArray(3)
        try {
            val bis = BufferedInputStream(inputStream)
            var isUnicode = false
            // The mark lets reset() rewind to the start, so the scan below sees the first bytes
            // again, BOM bytes included.
            bis.mark(0)
            
            // With fewer than three bytes, the unfilled slots stay 0 and cannot match a three-byte
            // BOM.
            var read = bis.read(first3Bytes, 0, 3)
            if (read == -1) {
                return charset
            }
            
            if (first3Bytes[0] == 0xFF.toByte() && first3Bytes[1] == 0xFE.toByte()) {
                charset = "UTF-16LE"
                isUnicode = true
            } else if (first3Bytes[0] == 0xFE.toByte() && first3Bytes[1] == 0xFF.toByte()) {
                charset = "UTF-16BE"
                isUnicode = true
            } else if (first3Bytes[0] == 0xEF.toByte() && first3Bytes[1] == 0xBB.toByte() && first3Bytes[2] == 0xBF.toByte()) {
                charset = "UTF-8"
                isUnicode = true
            }
            
            bis.reset()
            
            if (!isUnicode) {
                while ((bis.read().also { read = it }) != -1) {
                    // A byte from 0xF0 up, or a continuation byte with no lead byte, ends the scan
                    // with the charset unchanged.
                    if (read >= 0xF0 || read in 0x80..0xBF) {
                        break
                    }
                    // A valid two-byte sequence only lets the scan go on. Text holding only ASCII
                    // and two-byte sequences such as C3 A9 stays "GBK".
                    if (read in 0xC0..0xDF) {
                        read = bis.read()
                        if (read < 0x80 || read > 0xBF) {
                            break
                        }
                    } else if (read in 0xE0..0xEF) {
                        read = bis.read()
                        if (read < 0x80 || read > 0xBF) {
                            break
                        }
                        read = bis.read()
                        if (read in 0x80..0xBF) {
                            charset = "UTF-8"
                        }
                        break
                    }
                }
            }
            
            // Closing the BufferedInputStream also closes the stream passed in.
            bis.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
        return charset
    }
    
    /**
     * 转换text为pdf
     * 
     * @param context 上下文
     * @param inputStream 输入流
     * @param outputName 输出文件名
     * @param encoding 编码
     * @return 输出文件路径
     */
    @JvmStatic
    fun textToPdf(context: Context, inputStream: InputStream, outputName: String, encoding: String): String? {
        var reader: BufferedReader? = null
        
        try {
            val basePath = AppUtils.getFileDataPath(context) + "/convert/"
            val bp = File(basePath)
            if (!bp.exists()) {
                bp.mkdirs()
            }
            val doc = Document(PageSize.A4)
            // Slashes are removed from the name so it cannot point into a subfolder. "a/b.pdf"
            // becomes "ab.pdf".
            val outputPath = File(basePath, outputName.replace("/", "")).toString()
            val out = java.io.FileOutputStream(outputPath)
            val writer = PdfWriter.getInstance(doc, out)
            writer.setPdfVersion(PdfWriter.VERSION_1_7)
            
            doc.open()
            
            // The font is loaded from the resource path "/assets/fonts/DroidSansFallback.ttf" with
            // Identity-H encoding and is not embedded (the false argument).
            val bf = BaseFont.createFont("/assets/fonts/DroidSansFallback.ttf",
                "Identity-H", false)
            val detailFont = Font(bf)
            detailFont.setStyle(Font.NORMAL)
            detailFont.setSize(8f)
            
            // The document begins with an empty line before the text.
            doc.add(Paragraph("\n"))
            
            reader = BufferedReader(InputStreamReader(inputStream, encoding))
            var readStr: String?
            while ((reader.readLine().also { readStr = it }) != null) {
                // Re-encodes with the default charset and decodes as UTF-8. Where the default
                // charset is UTF-8, as on Android, the line comes through unchanged.
                val str = String(readStr!!.toByteArray(Charset.defaultCharset()), Charsets.UTF_8)
                val pararealone = Paragraph(str + "\n", detailFont)
                pararealone.setAlignment(Element.ALIGN_JUSTIFIED)
                doc.add(pararealone)
            }
            
            inputStream.close()
            doc.close()
            reader.close()
            
            return outputPath
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: DocumentException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
            if (reader != null) {
                try {
                    reader.close()
                } catch (e1: IOException) {
                    e1.printStackTrace()
                }
            }
        }
        
        return null
    }
    
    /**
     * 解析日期时间
     * 
     * @param dateTime 日期时间字符串
     * @return Calendar对象
     */
    @JvmStatic
    @Throws(ParseException::class)
    fun parseDateTime(dateTime: String): Calendar {
        var u = "Z"
        var curDateTime = dateTime
        
        if (dateTime.indexOf('Z') != -1) {
            // "Z" becomes "+0000" and the pattern gains a Z letter, so the offset is parsed and
            // takes precedence over the formatter's default zone.
            curDateTime = dateTime.replace("Z", "+0000")
        } else {
            // With no "Z" the pattern has no zone field. Parsing reads only the leading part of
            // the text, so a trailing offset is ignored and the time is taken in the default zone.
            u = ""
        }
        
        val pattern: String
        if (curDateTime.contains(".")) {
            // A fractional value needs a "+" after the dot, which a "Z" supplies. Otherwise
            // indexOf("+") is -1 and substring throws.
            val f_str = curDateTime.substring(curDateTime.indexOf(".") + 1,
                curDateTime.indexOf("+"))
            if (f_str.length > 3) {
                // The fraction is cut to three digits for SSS. For example, ":05.123456+0000"
                // becomes ":05.123+0000".
                val f = f_str.substring(0, 3)
                curDateTime = curDateTime.substring(0, curDateTime.indexOf(".") + 1) + f +
                        curDateTime.substring(curDateTime.indexOf("+"))
            }
            pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS" + u
        } else {
            pattern = "yyyy-MM-dd'T'HH:mm:ss" + u
        }
        
        val sf = SimpleDateFormat(pattern)
        sf.timeZone = TimeZone.getDefault()
        val date = sf.parse(curDateTime)
        val result = Calendar.getInstance()
        result.time = date
        return result
    }
    
    /**
     * 若祖先视图能提供提示文本，且 EditorInfo 尚无提示文本，则将其填入。
     *
     * @param connection 输入连接
     * @param outAttrs 编辑器属性
     * @param view 发起输入连接的视图
     * @return 传入的 InputConnection
     */
    @JvmStatic
    fun attachHintText(connection: InputConnection?, outAttrs: EditorInfo, view: View): InputConnection? {
        // no-op for null or already-set hint text
        if (connection != null && outAttrs.hintText == null) {
            // The walk goes up through View ancestors only. The nearest TextInputLayout ancestor wins, and
            // the first parent that is not a View ends the search.
            var parent: ViewParent? = view.parent
            while (parent is View) {
                if (parent is TextInputLayout) {
                    // The hint may itself be null, in which case hintText stays null and the walk
                    // still stops here.
                    outAttrs.hintText = parent.hint
                    break
                }
                parent = (parent as View).parent
            }
        }
        return connection
    }
    
    /**
     * 获取磁盘缓存目录
     * 
     * @param context 上下文
     * @param uniqueName 是否优先使用外部存储
     * @return 缓存目录文件
     */
    @JvmStatic
    fun getDiskCacheDir(context: Context, uniqueName: Boolean): File {
        val externalStorageState = try {
            Environment.getExternalStorageState()
        } catch (e: NullPointerException) {
            ""
        }
        var appCacheDir: File? = null
        
        if (uniqueName && Environment.MEDIA_MOUNTED == externalStorageState &&
            context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            appCacheDir = getExternalCacheDir(context)
        }
        
        if (appCacheDir == null) {
            appCacheDir = context.cacheDir
        }
        
        // Last resort when context.cacheDir is null: a fixed path under /data/data, which is
        // logged and not created here.
        if (appCacheDir == null) {
            val cacheDirPath = "/data/data/${context.packageName}/cache/"
            L.w("Can't define system cache directory! '%s' will be used.", cacheDirPath)
            appCacheDir = File(cacheDirPath)
        }
        
        return appCacheDir
    }
    
    /**
     * 获取外部缓存目录
     * 
     * @param context 上下文
     * @return 外部缓存目录文件
     */
    private fun getExternalCacheDir(context: Context): File? {
        // Builds <external storage>/Android/data/<package>/cache. It creates the folder and an
        // empty .nomedia file only if the folder is missing.
        val dataDir = File(File(Environment.getExternalStorageDirectory(), "Android"), "data")
        val appCacheDir = File(File(dataDir, context.packageName), "cache")
        if (!appCacheDir.exists()) {
            if (appCacheDir.mkdirs()) {
                try {
                    File(appCacheDir, ".nomedia").createNewFile()
                } catch (e: IOException) {
                    L.i("Can't create \".nomedia\" file in application external cache directory")
                }
            } else {
                L.w("Unable to create external cache directory")
                // Returning null makes getDiskCacheDir fall back to the internal cache.
                return null
            }
        }
        return appCacheDir
    }
    
    /**
     * Shared static state: reading instance before it is assigned throws
     * UninitializedPropertyAccessException, and pendingList is null until some caller sets it.
     */
    lateinit var instance: DocumentConverter
    @JvmField
    var pendingList: ArrayList<LabeledStrings>? = null
    /**
     * Exposes a coroutine Deferred to Java callers as a Guava ListenableFuture that completes with
     * the Deferred's result or failure.
     */
    @JvmStatic
    public fun asListenableFuture(deferred: Deferred<*>):
            ListenableFuture<*> {
        return deferred.asListenableFuture()
    }
    
    /**
     * Appends the class simple name and identity hash of an object (e.g. `View{4f2c8951`)
     * if `obj` is non-null or the string `null` otherwise.
     *
     * @param obj The object to write information about
     * @param sb The stringbuilder the information should be added to.
     */
    @JvmStatic
    fun appendObjectInfo(obj: Any?, sb: StringBuilder) {
        if (obj == null) {
            sb.append("null")
            return
        }

        // anonymous classes have no simple name, so fall back to the last part of the full name
        var sTokens = obj.javaClass.simpleName
        if (sTokens.length <= 0) {
            sTokens = obj.javaClass.name
            val nDotPos = sTokens.lastIndexOf('.')
            // A name with no dot, or one whose only dot is first, is kept whole. "com.x.Foo$1"
            // becomes "Foo$1".
            if (nDotPos > 0) sTokens = sTokens.substring(nDotPos + 1)
        }
        sb.append(sTokens)
        sb.append('{')
        // The identity hash is used, so an overridden hashCode does not change it. No closing
        // brace is written here.
        sb.append(Integer.toHexString(System.identityHashCode(obj)))
    }
}
