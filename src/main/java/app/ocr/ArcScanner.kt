/*
 * Reads the text of a card's front and back sides from images with Google Mobile Vision, and on
 * the back also reads Code 39 barcodes. detectFront and detectBack decode an image file into a
 * Frame and pass it to scanFrontFrame or scanBackFrame. Those scan methods fill a new ArcFrontSide
 * or ArcBackSide and hand it to onComplete before they return. The callbacks then publish the
 * result through frontResult or backResult. One TextRecognizer and one BarcodeDetector are built
 * once and reused on every scan.
 */
package app.ocr

import android.content.Context
import android.graphics.BitmapFactory
import androidx.core.util.valueIterator
import androidx.lifecycle.MutableLiveData
import app.face.frame.ArcBackSide
import app.face.frame.ArcFrontSide
import app.scan.CardScanner
import app.scan.ArcTextMatcher
import com.quadanix.euicv.widget.logDebug
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.google.android.gms.vision.text.TextRecognizer
import com.quadanix.euicv.widget.Logger
import java.io.File
import java.util.regex.Pattern

class ArcScanner(context: Context) {
    /**
     * Both results hold null until the first scan finishes, and each later scan replaces them with
     * a new holder object.
     */
    val frontResult = MutableLiveData<ArcFrontSide?>(null)
    val backResult = MutableLiveData<ArcBackSide?>(null)

    private val yuvToRgbConverter = YuvToRgbConverter(context)
    private val textRecognizer: TextRecognizer = TextRecognizer.Builder(context).build()
    /**
     * Only Code 39 symbols are reported, so barcodes in other formats are ignored in back scans.
     */
    private val barcodeDetector: BarcodeDetector =
        BarcodeDetector.Builder(context).setBarcodeFormats(Barcode.CODE_39)
        .build()

    /*
     * back side of a card
     */
    fun scanBackFrame(frame: Frame, onComplete: (ArcBackSide) -> Unit){
        // A new holder is made on each call, so any field with no match keeps the holder's default
        // value.
        val arcBackSide = ArcBackSide()
        //region old processing
        val sparseArray = textRecognizer.detect(frame)
        // Each recognized text block is handled on its own, and a later block overwrites fields
        // set by an earlier one, so the last match wins.
        sparseArray.valueIterator().forEach { value ->
            var text = value.value.replace(" ", "")
            text = text.replace("OriginalUINo", "")
            logDebug("PhotoOCR text ARC: $text")

            // Text containing '<' is treated as a machine-readable line, and any other text is
            // treated as printed text.
            if (text.contains("<")) {
                logDebug("-------PhotoOCR Process Machine Code")

                logDebug(text)

                if (text.contains("TWN")) {
                    val pattern = Pattern.compile(CardScanner.companion.passportPattern)
                    // TWN is masked only for the passport search, while the ARC search below runs
                    // on the unmasked text.
                    val mat = pattern.matcher(text.replace("TWN", "---"))
                    if (mat.find()) {
                        arcBackSide.passport = mat.group(0)
                    }

                    val p = Pattern.compile(CardScanner.companion.arcPattern)
                    val matcher = p.matcher(text)
                    if(matcher.find()) {
                        arcBackSide.arc = matcher.group(0);
                    }
                }

                // keep only the last 30 characters of long machine-readable lines
                if (text.length >= 50) {
                    // For example, a 60-character line keeps the characters from index 30 to the
                    // end.
                    text = text.substring(text.length - 30)
                }
                text = text.replace("TWN", "---")
                // The filler is stripped first, and the '<' that remain then become spaces, so the
                // name pattern sees words separated by spaces.
                text = text.replace(CardScanner.companion.fillerRegex, "")
                text = text.replace("<", " ")

                val pattern = Pattern.compile(CardScanner.companion.namePattern)
                val matcher = pattern.matcher(text)

                if (matcher.find()) {
                    val name = matcher.group(0)
                    arcBackSide.arcName = name
                }

            } else {

                logDebug("-------PhotoOCR Process Normal Code")

                // The text is uppercased so that the later pattern and the O-to-0 swap also apply
                // to lowercase OCR output.
                text = text.uppercase()
                text = text.replace("TWN", "---")

                val pattern = Pattern.compile(CardScanner.companion.alienPattern)
                val matcher = pattern.matcher(text)

                if (matcher.find()) {
                    logDebug("PhotoOCR ARC:" + matcher.group(0))

                    // The first two characters are kept as they are, and O becomes 0 only in the
                    // rest, so "XYO12O" becomes "XY0120".
                    var arcNoPlain = matcher.group(0).substring(2)
                    arcNoPlain = arcNoPlain.replace("O", "0")

                    arcBackSide.arcOld = matcher.group(0).substring(0,2) + arcNoPlain
                }
                // serial only when the text does not hold a new-style ARC number
                val pattern1 = Pattern.compile(CardScanner.companion.serialPattern)
                val pattern2 = Pattern.compile(CardScanner.companion.arcPattern)
                val matcher1 = pattern1.matcher(text)

                if(!pattern2.matcher(text).find()&& matcher1.find())
                {
                    arcBackSide.serial = matcher1.group(0)
                }
            }
        }
        //endregion

        //region new processing
        val qrArcs = barcodeDetector.detect(frame)

        logDebug("PhotoOCR arcFrontSide processBackSide Begin")

        //Injection of data to holder
        qrArcs.valueIterator().forEach { value ->
            val qrData = value.rawValue
            // The barcode pass runs after the text pass, so barcode values overwrite the arc and
            // serial found in the text.
            if (qrData.contains(CardScanner.companion.arcRegex)) {
                arcBackSide.arc = qrData;
            }
            // A serial is taken only once arc is set and the value differs from it, so the result
            // depends on the order of the barcodes.
            if (qrData.contains(CardScanner.companion.serialRegex) && arcBackSide.arc != "" && qrData != arcBackSide.arc) {
                arcBackSide.serial = qrData;
            }
        }
        //endregion

        onComplete(arcBackSide)
    }

    fun detectBack(file: File) {
        logDebug("PhotoOCR detectBack")
        // When the file is missing, the method returns without a callback and backResult keeps its
        // last value.
        if (!file.exists()) {
            return
        }

        val bitmap = BitmapFactory.decodeFile(file.path)
        // The logged size is the file length in KiB, for example 2048000 bytes logs 2000.
        logDebug("PhotoOCR Size:" + (file.length() / (1024)))
        val frame = Frame.Builder().setBitmap(bitmap).build()

        scanBackFrame(frame) {
            Logger.logDebug("PhotoOCR Back side scanning completed.")
            logDebug("PhotoOCR Result ARC:" + it.arc)
            logDebug("PhotoOCR Result Serial:" + it.serial)
            logDebug("PhotoOCR Result Old ARC:" + it.mrz)
            // LiveData.setValue must run on the main thread, and this runs synchronously inside
            // the detectBack call.
            backResult.value = it
        }
    }

    /*
     * front side of a card
     */
    fun scanFrontFrame(frame: Frame, onComplete: (ArcFrontSide) -> Unit){
        logDebug("PhotoOCR arcFrontSide processFrontSide Begin")
        val arcFrontSide = ArcFrontSide()

        val sparseArray = textRecognizer.detect(frame)
        sparseArray.valueIterator().forEach { value ->
            var text = value.value
            // "ARC" is replaced with "-" before every later match in this block.
            text = text.replace("ARC", "-")
            logDebug("PhotoOCR text ARC: $text")
            logDebug("Past:" + DateUtil.daysAgo(16))

            // Only blocks accepted by ArcTextMatcher are searched for dates, while the ARC, name
            // and passport searches below run on every block.
            if (ArcTextMatcher.matches(value)){
                CardScanner.companion.dateRegex.findAll(text).forEach {

                    // A date that isDateAfter places after today becomes the expiry date. An older
                    // date that is before daysAgo(16) becomes the birth or issue date. A date
                    // between those two bounds becomes the issue date.
                    if (DateUtil.isDateAfter(it.value, DateUtil.today())){
                        arcFrontSide.dateOfExpiry = it.value
                    }else{

                        if (DateUtil.isDateAfter(DateUtil.daysAgo(16), it.value)){
                            // When a later past date turns up, it is the issue date and the birth
                            // date stored so far is kept.
                            if (arcFrontSide.dateOfBirth != "" && DateUtil.isDateAfter(it.value, arcFrontSide.dateOfBirth)){
                                arcFrontSide.dateOfIssue = it.value
                            } else {
                                arcFrontSide.dateOfBirth = it.value
                            }
                        }else{
                            if (DateUtil.isDateAfter(DateUtil.today(), it.value)){
                                arcFrontSide.dateOfIssue = it.value
                            }
                        }

                    }
                }

            }

            val strRegArc = Pattern.compile(CardScanner.companion.arcPattern)
            val mat1 = strRegArc.matcher(text)

            if (mat1.find()) {
                arcFrontSide.arc = mat1.group(0)

                logDebug("PhotoOCR ARC:"+mat1.group(0))
            }


            val pattern = Pattern.compile(CardScanner.companion.namePattern)
            // "PLE RE" is masked before the name is matched.
            val matchPattern = pattern.matcher(text.replace("PLE RE", "---"))

            if (matchPattern.find()) {
                // Across blocks, the longest name match is kept, and a match of equal length does
                // not replace it.
                if (arcFrontSide.arcName.length < matchPattern.group(0).length) {
                    arcFrontSide.arcName = matchPattern.group(0)
                    logDebug("PhotoOCR ARC Name:"+matchPattern.group(0))
                }
            }

            CardScanner.companion.passportRegex.findAll(text).forEach {

                // A passport is considered only once an ARC has been found in this block or an
                // earlier one. A candidate equal to the ARC's prefix of the same length is
                // skipped.
                if (arcFrontSide.arc != "") {
                    if (arcFrontSide.arc.substring(0, it.value.length) != it.value) {
                        arcFrontSide.passport = it.value
                        logDebug("PhotoOCR Passport:"+it.value)
                    }
                }
            }
        }
        // onComplete runs synchronously after all blocks, so the caller receives the finished
        // holder before this method returns.
        onComplete(arcFrontSide)
    }

    fun detectFront(file: File) {
        logDebug("PhotoOCR detectFront")

        // A missing file returns without a callback, so frontResult is left unchanged.
        if (!file.exists()) {
            return
        }

        val bitmap = BitmapFactory.decodeFile(file.path)
        val frame = Frame.Builder().setBitmap(bitmap).build()

        scanFrontFrame(frame){
            Logger.logDebug("PhotoOCR Front side scanning completed.")
            frontResult.value = it
        }
    }
}
