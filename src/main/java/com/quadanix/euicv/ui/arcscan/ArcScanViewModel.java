/*
 * Runs a two-sided card scan over camera preview frames. processFrame reads the current ScanState
 * and, through one shared CardScanner, runs text recognition for the front side or barcode
 * detection for the back side. Results and progress leave only through LiveData written with
 * postValue, so frames can be processed off the main thread while observers read on it. A caller
 * must move the state out of STATE_PENDING with setState; after that, a finished front side
 * switches to STATE_BACK_SIDE and a finished back side to STATE_COMPLETE. requestCapture and
 * requestTakePhoto set scanner flags that the next processed frame acts on, and the scanner keeps
 * its dates, temporary images and counters across frames.
 */
package com.quadanix.euicv.ui.arcscan;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.face.frame.ArcBackSide;
import app.face.frame.ArcFrontSide;
import app.face.frame.ArcSideTemp;
import app.face.frame.FrameWrapper;
import app.face.frame.VisionFrameKt;
import app.image.util.BitmapUtilsKt;
import app.image.util.FrameValidKt;
import app.scan.ArcTextMatcher;
import app.scan.CardScanner;

import com.quadanix.euicv.widget.DebugMessage;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.text.TextBlock;

import java.util.Iterator;

/**
 * Extends AndroidViewModel so the Application handed to the constructor can be passed on to the
 * CardScanner it builds.
 */
public final class ArcScanViewModel extends AndroidViewModel {

    /**
     * Constants follow the scan order. Only STATE_PENDING needs an outside setState call to leave
     * it; processFrame itself advances FRONT_SIDE to BACK_SIDE and BACK_SIDE to COMPLETE.
     */
    public enum ScanState {
        STATE_PENDING,
        STATE_FRONT_SIDE,
        STATE_BACK_SIDE,
        STATE_COMPLETE
    }

    /**
     * Holds null until the front side completes, so observers must ignore the initial null value.
     */
    private final MutableLiveData<ArcFrontSide> frontResult;
    /**
     * Holds null until the back side completes, in the same way as frontResult.
     */
    private final MutableLiveData<ArcBackSide> backResult;
    private final CardScanner scanner;
    /**
     * Volatile, and written both in synchronized setState and inside synchronized processFrame, so
     * a state change never lands in the middle of a frame.
     */
    private volatile ScanState state;
    /**
     * Receives one fixed status string per accepted frame, chosen by the state case that handled
     * it.
     */
    private MutableLiveData<String> status;

    /**
     * Sets the scanner's ROI to an empty Rect before any frame arrives. Starting in STATE_PENDING
     * means frames only post "PREPARING" until setState is called.
     */
    public ArcScanViewModel(Application application) {
        super(application);
        CardScanner scanner = new CardScanner(application);
        scanner.setRoi(new Rect(0, 0, 0, 0));
        this.scanner = scanner;
        frontResult = new MutableLiveData<>(null);
        backResult = new MutableLiveData<>(null);
        state = ScanState.STATE_PENDING;
        status = new MutableLiveData<>("");
        new io.fotoapparat.preview.Frame(new io.fotoapparat.parameter.Resolution(0, 0), new byte[0], 0);
    }

    public MutableLiveData<ArcBackSide> getBackResult() {
        return backResult;
    }

    public MutableLiveData<ArcFrontSide> getFrontResult() {
        return frontResult;
    }

    public MutableLiveData<String> getStatus() {
        return status;
    }

    /**
     * Uses the same monitor as processFrame, so a new state waits for the frame in progress to
     * finish and takes effect from the next frame.
     */
    public synchronized void setState(ScanState state) {
        this.state = state;
    }

    /**
     * Only sets the scanner's torch flag. The back-side code checks isTorchEnabled, and when it is
     * true it takes the fixed-crop path with empty arc and serial values instead of waiting for
     * both barcodes.
     */
    public void startScan() {
        scanner.setTorchEnabled(true);
    }

    /**
     * Sets the front-captured flag. The next front-side frame with selectedIndex -1 is then
     * accepted whatever text was recognized, and its dates are left empty.
     */
    public void requestCapture() {
        scanner.setFrontCaptured(true);
    }

    /**
     * Index 3 makes the next processed frame, in either the front or the back state, store a
     * rotated and cropped copy as image2 of the scanner's scan result. That frame then puts the
     * index back to -1, so one request stores one image.
     */
    public void requestTakePhoto() {
        DebugMessage.show("setTakePhoto = 3");
        scanner.setSelectedIndex(3);
    }

    /**
     * Called once per preview frame and synchronized, so frames are handled one at a time. The
     * state decides which detector runs, and a completed side posts its result and advances the
     * state within the same call.
     */
    public synchronized void processFrame(io.fotoapparat.preview.Frame value) {
        // Frames that fail isNotEmpty are dropped without any status post or state change.
        if (FrameValidKt.isNotEmpty(value)) {
            switch (state) {
                case STATE_PENDING: {
                    status.postValue("PREPARING");
                    break;
                }
                case STATE_FRONT_SIDE: {
                    status.postValue("ARC_FRONT_SIDE");
                    CardScanner scanner = this.scanner;
                    // The same wrapper is converted to a Bitmap several times below, so each
                    // ArcFrontSide or ArcSideTemp gets a bitmap from this frame.
                    FrameWrapper frameWrapper = FrameWrapper.companion.fromFrame(value);
                    timber.log.Timber.d("arcFrontSide processFrontSide Begin");
                    // The scan result is created from the first frame that reaches either side.
                    // Later code calls getScanResult().getImage2() and getImage3() without a null
                    // check and relies on this.
                    if (scanner.getScanResult() == null) {
                        scanner.setScanResult(new ArcSideTemp(scanner.getConverter().toBitmap(frameWrapper), null, null, 6, null));
                    }
                    Frame visionFrame = VisionFrameKt.toVisionFrame$default(frameWrapper, 0, 1, null);
                    SparseArray<TextBlock> result = scanner.getTextRecognizer().detect(visionFrame);
                    // Built fresh from this frame's bitmap on every call. Its image and date
                    // fields are filled in only when one of the completion paths below runs.
                    ArcFrontSide arcFrontSide = new ArcFrontSide(
                            scanner.getConverter().toBitmap(frameWrapper),
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            510, null
                    );
                    // These flags start over on every frame. dateCount instead mirrors the
                    // scanner's text-line list, which grows across frames.
                    int dateCount = 0;
                    boolean hasName = false;
                    boolean hasAddress = false;
                    boolean hasPassport = false;
                    boolean hasResidence = false;

                    TextBlock residence = null;

                    // Walks every recognized text block. If recognition finds nothing, all flags
                    // stay false and no completion can happen except through a manual capture.
                    for (Iterator blocks = androidx.core.util.SparseArrayKt.valueIterator(result); blocks.hasNext(); ) {
                        TextBlock it = (TextBlock) blocks.next();
                        // The first block seen sets isBackCaptured, so "Scan Begin" is logged once
                        // while that flag stays set.
                        if (!scanner.isBackCaptured()) {
                            timber.log.Timber.d("Scan Begin");
                            scanner.setBackCaptured(true);
                        }

                        timber.log.Timber.d("text ARC: " + it.getValue());
                        // Four scanner counters are bumped by case-sensitive substring tests
                        // (ignoreCase is false). A block containing "No." raises three of them at
                        // once. In this method the counters are only read for the log line that
                        // follows.
                        if (kotlin.text.StringsKt.contains((CharSequence) it.getValue(), (CharSequence) "Residence address", false)
                                || kotlin.text.StringsKt.contains((CharSequence) it.getValue(), (CharSequence) "addres", false)
                                || kotlin.text.StringsKt.contains((CharSequence) it.getValue(), (CharSequence) "Residence", false)
                                || kotlin.text.StringsKt.contains((CharSequence) it.getValue(), (CharSequence) "Date of", false)
                        ) {
                            scanner.setFrameWidth((scanner.getFrameWidth() + 1));
                        }
                        if (kotlin.text.StringsKt.contains((CharSequence) it.getValue(), (CharSequence) "Name", false)
                                || kotlin.text.StringsKt.contains((CharSequence) it.getValue(), (CharSequence) "ARC", false)
                                || kotlin.text.StringsKt.contains((CharSequence) it.getValue(), (CharSequence) "No.", false)
                        ) {
                            scanner.setScanWidth((scanner.getScanWidth() + 1));
                        }
                        if (kotlin.text.StringsKt.contains((CharSequence) it.getValue(), (CharSequence) "residen", false)
                                || kotlin.text.StringsKt.contains((CharSequence) it.getValue(), (CharSequence) "resdcnoe", false)
                                || kotlin.text.StringsKt.contains((CharSequence) it.getValue(), (CharSequence) "reidence", false)
                                || kotlin.text.StringsKt.contains((CharSequence) it.getValue(), (CharSequence) "Purp", false)
                                || kotlin.text.StringsKt.contains((CharSequence) it.getValue(), (CharSequence) "Pup", false)
                                || kotlin.text.StringsKt.contains((CharSequence) it.getValue(), (CharSequence) "No.", false)
                        ) {
                            scanner.setRetryCount((scanner.getRetryCount() + 1));
                        }
                        if (kotlin.text.StringsKt.contains((CharSequence) it.getValue(), (CharSequence) "Passpo", false)
                                || kotlin.text.StringsKt.contains((CharSequence) it.getValue(), (CharSequence) "Paspcort", false)
                                || kotlin.text.StringsKt.contains((CharSequence) it.getValue(), (CharSequence) "Pesspot", false)
                                || kotlin.text.StringsKt.contains((CharSequence) it.getValue(), (CharSequence) "No.", false)
                                || kotlin.text.StringsKt.contains((CharSequence) it.getValue(), (CharSequence) "Nati", false)
                        ) {
                            scanner.setScanHeight((scanner.getScanHeight() + 1));
                        }

                        timber.log.Timber.d("Scan Result Addre:" + scanner.getFrameWidth() + ", Nam:" + scanner.getScanWidth() + ", reside:" + scanner.getRetryCount() + ", Passpo:" + scanner.getScanHeight());


                        // If several blocks pass isTitle, the last one in iteration order becomes
                        // residence.
                        if (ArcTextMatcher.isTitle(it)) {
                            residence = it;
                        }

                        // Each date-regex match is added only if the list does not already hold
                        // it. The list keeps entries from earlier frames, so two dates in one
                        // frame and a new third in a later frame give size 3. dateCount copies
                        // that size.
                        if (ArcTextMatcher.containsDate(it)) {
                            for (Iterator iterator = CardScanner.companion.getDateRegex().findAll(it.getValue(), 0).iterator(); iterator.hasNext(); ) {
                                kotlin.text.MatchResult matchResult = (kotlin.text.MatchResult) iterator.next();
                                if (scanner.getTextLines().indexOf(matchResult.getValue()) == -1) {
                                    timber.log.Timber.d("dateList Value:" + matchResult.getValue());
                                    scanner.getTextLines().add(matchResult.getValue());
                                }
                            }
                            dateCount = scanner.getTextLines().size();
                        }

                        // Each flag latches once one block in this frame passes its matcher. Later
                        // blocks cannot clear it.
                        if (!hasName) {
                            hasName = ArcTextMatcher.isName(it);
                        }

                        if (!hasAddress) {
                            hasAddress = ArcTextMatcher.isAddress(it);
                        }

                        if (!hasPassport) {
                            hasPassport = ArcTextMatcher.isPassport(it);
                        }

                        if (!hasResidence) {
                            hasResidence = ArcTextMatcher.isResidence(it);
                        }
                    }

                    timber.log.Timber.d("dateCount: " + dateCount);
                    timber.log.Timber.d("title: " +  residence);
                    if (residence != null) {
                        timber.log.Timber.d("title Value:" +  (residence != null ? residence.getValue() : null));
                    }

                    timber.log.Timber.d( "title:" + (residence != null)+ ", dateCount:" + dateCount + ", hasName:" + hasName + ",  hasAddress:" + hasAddress + " ,hasPassport:" + hasPassport + ", hasResidence:" + hasResidence );

                    timber.log.Timber.d("arcFrontSide isNeedTakePhoto : " + scanner.getSelectedIndex());
                    // selectedIndex -1 is normal detection. 3 and 5 only store an extra cropped
                    // image, into image2 or image3, and never complete the side.
                    if (scanner.getSelectedIndex() == -1) {
                        DebugMessage.show("AAAAAAOA isNeedTakePhoto");
                        // Automatic acceptance needs exactly three collected dates, a title block
                        // and all four flags. If the list holds four distinct dates, dateCount
                        // becomes 4 and only a manual capture can finish the side.
                        if ((dateCount == 3 && residence != null && hasName && hasAddress && hasPassport && hasResidence) || scanner.isFrontCaptured()) {
                            // In the manual path the frame image is rotated 90 degrees and cropped
                            // to a band, and no recognized data is used.
                            if (scanner.isFrontCaptured()) {
                                DebugMessage.show("AAAAAAOA isNeedTakePhoto Front 1");
                                kotlin.collections.CollectionsKt.sort(scanner.getTextLines());
                                // The band comes from the unrotated size. For a 1920x1080 frame,
                                // top = round(1920*0.29) = 557, bottom = round(1920*0.719) = 1380
                                // and right = 1080, giving Rect(0, 557, 1080, 1380).
                                int top = kotlin.math.MathKt.roundToInt(((double) arcFrontSide.getImage().getWidth() * 0.29d));
                                int right = arcFrontSide.getImage().getHeight();
                                int bottom = kotlin.math.MathKt.roundToInt(((double) arcFrontSide.getImage().getWidth() * 0.719d));
                                Bitmap image;
                                Bitmap bitmap = arcFrontSide.getImage() ;
                                // If the bitmap or its rotation is null, the result image becomes
                                // null instead of throwing.
                                if (bitmap != null) {
                                    Bitmap rotate = BitmapUtilsKt.rotate(bitmap, 90f);
                                    if (rotate != null) {
                                        image = BitmapUtilsKt.crop(rotate, new Rect(0, top, right, bottom));
                                    } else {
                                        image = null;
                                    }
                                } else {
                                    image = null;
                                }
                                arcFrontSide.setImage(image);
                                // Copies image2 and image3 with copy(config, true), so the posted
                                // result has its own bitmaps, separate from the scan result that
                                // later photo requests overwrite.
                                Bitmap secondImage = scanner.getScanResult().getImage2();
                                Bitmap copy = secondImage != null ? secondImage.copy(scanner.getScanResult().getImage2().getConfig(), true) : null;
                                arcFrontSide.setSecondImage(copy);
                                Bitmap thirdImage = scanner.getScanResult().getImage3();
                                Bitmap copy2 = thirdImage != null ? thirdImage.copy(scanner.getScanResult().getImage3().getConfig(), true) : null;
                                arcFrontSide.setThirdImage(copy2);
                                // Dates are set to empty strings here because a manual capture
                                // does not wait for the three dates to be recognized.
                                arcFrontSide.setDateOfBirth("");
                                arcFrontSide.setDateOfIssue("");
                                arcFrontSide.setDateOfExpiry("");
                                timber.log.Timber.i("Front side scanning completed.");
                                // Posts the result before switching state, so the next frame goes
                                // to the back-side case.
                                this.frontResult.postValue(arcFrontSide);
                                state = ScanState.STATE_BACK_SIDE;

                            } else {
                                // This path is only reached when the acceptance test passed
                                // without a manual capture, which means the list holds exactly
                                // three entries and get(0..2) below cannot go out of range.
                                DebugMessage.show("AAAAAA isNeedTakePhoto Front 2");
                                // The returned boolean decides whether this frame completes the
                                // side. The dates and extra images are set on arcFrontSide before
                                // it is checked.
                                boolean cropFront = scanner.cropFrontSideIfInRoi(arcFrontSide, residence);
                                kotlin.collections.CollectionsKt.sort(scanner.getTextLines());

                                Bitmap secondImage = scanner.getScanResult().getImage2();
                                Bitmap copy = secondImage != null ? secondImage.copy(scanner.getScanResult().getImage2().getConfig(), true) : null;
                                arcFrontSide.setSecondImage(copy);

                                Bitmap thirdImage = scanner.getScanResult().getImage3();
                                Bitmap copy2 = thirdImage != null ? thirdImage.copy(scanner.getScanResult().getImage3().getConfig(), true) : null;
                                arcFrontSide.setThirdImage(copy2);

                                // After the natural String sort, the smallest entry becomes the
                                // date of birth, the middle one the date of issue and the largest
                                // the date of expiry.
                                arcFrontSide.setDateOfBirth(scanner.getTextLines().get(0));
                                arcFrontSide.setDateOfIssue(scanner.getTextLines().get(1));
                                arcFrontSide.setDateOfExpiry(scanner.getTextLines().get(2));


                                // When cropFront is false nothing is posted and the state stays
                                // FRONT_SIDE. The collected dates stay in the list, so a later
                                // frame can try again.
                                if (cropFront) {
                                    int top = kotlin.math.MathKt.roundToInt(((double) arcFrontSide.getImage().getWidth() * 0.29d));
                                    int right = arcFrontSide.getImage().getHeight();
                                    int bottom = kotlin.math.MathKt.roundToInt(((double) arcFrontSide.getImage().getWidth() * 0.719d));
                                    timber.log.Timber.i("Front side scanning completed.");
                                    this.frontResult.postValue(arcFrontSide);
                                    this.state = ScanState.STATE_BACK_SIDE;
                                    return;
                                }
                            }
                        }
                    } else if (scanner.getSelectedIndex() == 3) {
                        DebugMessage.show("AAAAAAOA isNeedTakePhoto Front 3");
                        scanner.setSelectedIndex(-1);
                        int top = kotlin.math.MathKt.roundToInt(((double) arcFrontSide.getImage().getWidth() * 0.29d));
                        int right = arcFrontSide.getImage().getHeight();
                        int bottom = kotlin.math.MathKt.roundToInt(((double) arcFrontSide.getImage().getWidth() * 0.719d));
                        Bitmap copy = arcFrontSide.getImage() != null ? arcFrontSide.getImage().copy(arcFrontSide.getImage().getConfig(), true) : null;
                        Bitmap rotate = copy != null ? BitmapUtilsKt.rotate(copy, 90f) : null;
                        scanner.getScanResult().setImage2(rotate != null ? BitmapUtilsKt.crop(rotate, new Rect(0, top, right, bottom)) : null);
                    } else if (scanner.getSelectedIndex() == 5) {
                        DebugMessage.show("AAAAAAOA isNeedTakePhoto Front 4");
                        DebugMessage.show("arcFrontSide isNeedTakePhoto = 5:" + (arcFrontSide.getImage() == null));
                        scanner.setSelectedIndex(-1);
                        int top = kotlin.math.MathKt.roundToInt(((double) arcFrontSide.getImage().getWidth() * 0.29d));
                        int right = arcFrontSide.getImage().getHeight();
                        int bottom = kotlin.math.MathKt.roundToInt(((double) arcFrontSide.getImage().getWidth() * 0.719d));
                        Bitmap copy = arcFrontSide.getImage() != null ? arcFrontSide.getImage().copy(arcFrontSide.getImage().getConfig(), true) : null;
                        Bitmap rotate = copy != null ? BitmapUtilsKt.rotate(copy, 90f) : null;
                        scanner.getScanResult().setImage3(rotate != null ? BitmapUtilsKt.crop(rotate, new Rect(0, top, right, bottom)) : null);
                    }
                    break;
                }
                // Runs barcode detection on each frame until both expected barcodes are found, or
                // until the torch flag forces acceptance.
                case STATE_BACK_SIDE: {
                    status.postValue("ARC_BACK_SIDE");
                    CardScanner scanner = this.scanner;
                    FrameWrapper frameWrapper = FrameWrapper.companion.fromFrame(value);
                    // Creates the scan result here too, so the back side works even if the front
                    // side never created it.
                    if (scanner.getScanResult() == null) {
                        scanner.setScanResult(new ArcSideTemp(scanner.getConverter().toBitmap(frameWrapper), null, null, 6, null));
                    }
                    Frame visionFrame = VisionFrameKt.toVisionFrame$default(frameWrapper, 0, 1, null);
                    SparseArray<Barcode> detect = scanner.getBarcodeDetector().detect(visionFrame);
                    timber.log.Timber.d("arcFrontSide processBackSide Begin");
                    // A fresh result from this frame. It is posted only if one of the completion
                    // paths below runs.
                    ArcBackSide arcBackSide = new ArcBackSide(scanner.getConverter().toBitmap(frameWrapper), null, null, null, null, null, null, null, null, 510, null);
                    if (scanner.getSelectedIndex() == -1) {
                        // With the torch flag off and a barcode count other than two, the frame is
                        // skipped and the state stays BACK_SIDE. Exactly two barcodes, or the
                        // torch flag on, leads to the matching below.
                        if (detect.size() != 2 && !scanner.isTorchEnabled()) {
                            timber.log.Timber.d("processBackSide - D");
                            if (scanner.isTorchEnabled()) {
                                timber.log.Timber.d("processBackSide - E");
                                ArcBackSide arcBackSide2 = new ArcBackSide(scanner.getConverter().toBitmap(frameWrapper), null, null, null, null, null, null, null, null, 510, null);
                                int top = kotlin.math.MathKt.roundToInt(((double) arcBackSide2.getImage().getWidth() * 0.29d));
                                int right = arcBackSide2.getImage().getHeight();
                                int bottom = kotlin.math.MathKt.roundToInt(((double) arcBackSide2.getImage().getWidth() * 0.719d));
                                Bitmap image;
                                Bitmap bitmap = arcBackSide2.getImage() ;
                                if (bitmap != null) {
                                    Bitmap rotate = BitmapUtilsKt.rotate(bitmap, 90f);
                                    if (rotate != null) {
                                        image = BitmapUtilsKt.crop(rotate, new Rect(0, top, right, bottom));
                                    } else {
                                        image = null;
                                    }
                                } else {
                                    image = null;
                                }
                                arcBackSide2.setArc("");
                                arcBackSide2.setSerial("");
                                arcBackSide2.setImage(image);
                                Bitmap secondImage = scanner.getScanResult().getImage2();
                                Bitmap copy = secondImage != null ? secondImage.copy(scanner.getScanResult().getImage2().getConfig(), true) : null;
                                arcBackSide2.setSecondImage(copy);
                                Bitmap thirdImage = scanner.getScanResult().getImage3();
                                Bitmap copy2 = thirdImage != null ? thirdImage.copy(scanner.getScanResult().getImage3().getConfig(), true) : null;
                                arcBackSide2.setThirdImage(copy2);
                                timber.log.Timber.i("Back side scanning completed.");
                                this.backResult.postValue(arcBackSide2);
                                this.state = ScanState.STATE_COMPLETE;
                            }
                        } else {
                            timber.log.Timber.d("processBackSide - A");
                            Barcode arcCode = null;
                            Barcode serialCode = null;

                            // Each raw value is tested against both regexes. A barcode matching
                            // both fills arc and serial alike, and a later matching barcode
                            // overwrites an earlier one.
                            for (Iterator iterator = androidx.core.util.SparseArrayKt.valueIterator(detect); iterator.hasNext(); ) {
                                Barcode barcode = (Barcode) iterator.next();
                                String rawValue = barcode.rawValue;
                                if (CardScanner.companion.getArcRegex().containsMatchIn(rawValue)) {
                                    arcBackSide.setArc(rawValue);
                                    arcCode = barcode;
                                }
                                if (CardScanner.companion.getSerialRegex().containsMatchIn(rawValue)) {
                                    arcBackSide.setSerial(rawValue);
                                    serialCode = barcode;
                                }
                            }
                            // Goes on only when both codes were found, or when the torch flag is
                            // set even if none matched.
                            if (arcCode != null && serialCode != null || scanner.isTorchEnabled()) {
                                timber.log.Timber.d("processBackSide - B");
                                // With the torch flag set, any decoded arc and serial values are
                                // replaced by empty strings. The image gets the fixed
                                // rotate-and-crop band, and copies of image2 and image3 are
                                // attached.
                                if (scanner.isTorchEnabled()) {
                                    timber.log.Timber.d("processBackSide - C");
                                    int top = kotlin.math.MathKt.roundToInt(((double) arcBackSide.getImage().getWidth() * 0.29d));
                                    int right = arcBackSide.getImage().getHeight();
                                    int bottom = kotlin.math.MathKt.roundToInt(((double) arcBackSide.getImage().getWidth() * 0.719d));
                                    Bitmap image;
                                    Bitmap bitmap = arcBackSide.getImage() ;
                                    if (bitmap != null) {
                                        Bitmap rotate = BitmapUtilsKt.rotate(bitmap, 90f);
                                        if (rotate != null) {
                                            image = BitmapUtilsKt.crop(rotate, new Rect(0, top, right, bottom));
                                        } else {
                                            image = null;
                                        }
                                    } else {
                                        image = null;
                                    }
                                    arcBackSide.setArc("");
                                    arcBackSide.setSerial("");
                                    arcBackSide.setImage(image);
                                    Bitmap secondImage = scanner.getScanResult().getImage2();
                                    Bitmap copy = secondImage != null ? secondImage.copy(scanner.getScanResult().getImage2().getConfig(), true) : null;
                                    arcBackSide.setSecondImage(copy);
                                    Bitmap thirdImage = scanner.getScanResult().getImage3();
                                    Bitmap copy2 = thirdImage != null ? thirdImage.copy(scanner.getScanResult().getImage3().getConfig(), true) : null;
                                    arcBackSide.setThirdImage(copy2);
                                    timber.log.Timber.i("Back side scanning completed.");
                                    this.backResult.postValue(arcBackSide);
                                    this.state = ScanState.STATE_COMPLETE;

                                } else {
                                    // cropBackSideByBarcodes decides acceptance. On false the
                                    // method returns with the state unchanged, so the next frame
                                    // runs detection again.
                                    if (arcCode != null && serialCode != null) {
                                        if (!scanner.cropBackSideByBarcodes(arcBackSide, arcCode, serialCode)) {
                                            return;
                                        }
                                        timber.log.Timber.i("Back side scanning completed.");
                                        this.backResult.postValue(arcBackSide);
                                        this.state = ScanState.STATE_COMPLETE;

                                    }
                                }
                            }
                        }
                    } else if (scanner.getSelectedIndex() == 3) {
                        DebugMessage.show("isNeedTakePhoto = 3");
                        scanner.setSelectedIndex(-1);
                        ArcBackSide arcBackSide3 = new ArcBackSide(scanner.getConverter().toBitmap(frameWrapper), null, null, null, null, null, null, null, null, 510, null);
                        int top = kotlin.math.MathKt.roundToInt(((double) arcBackSide3.getImage().getWidth() * 0.29d));
                        int right = arcBackSide3.getImage().getHeight();
                        int bottom = kotlin.math.MathKt.roundToInt(((double) arcBackSide3.getImage().getWidth() * 0.719d));
                        Bitmap copy = arcBackSide3.getImage() != null ? arcBackSide3.getImage().copy(arcBackSide3.getImage().getConfig(), true) : null;
                        Bitmap rotate = copy != null ? BitmapUtilsKt.rotate(copy, 90f) : null;
                        scanner.getScanResult().setImage2(rotate != null ? BitmapUtilsKt.crop(rotate, new Rect(0, top, right, bottom)) : null);
                    } else if (scanner.getSelectedIndex() == 5) {
                        DebugMessage.show("isNeedTakePhoto = 5");
                        scanner.setSelectedIndex(-1);
                        ArcBackSide arcBackSide4 = new ArcBackSide(scanner.getConverter().toBitmap(frameWrapper), null, null, null, null, null, null, null, null, 510, null);
                        int top = kotlin.math.MathKt.roundToInt(((double) arcBackSide4.getImage().getWidth() * 0.29d));
                        int right = arcBackSide4.getImage().getHeight();
                        int bottom = kotlin.math.MathKt.roundToInt(((double) arcBackSide4.getImage().getWidth() * 0.719d));
                        Bitmap copy = arcBackSide4.getImage() != null ? arcBackSide4.getImage().copy(arcBackSide4.getImage().getConfig(), true) : null;
                        Bitmap rotate = copy != null ? BitmapUtilsKt.rotate(copy, 90f) : null;
                        scanner.getScanResult().setImage3(rotate != null ? BitmapUtilsKt.crop(rotate, new Rect(0, top, right, bottom)) : null);
                    }
                    break;
                }
                // Once complete, no detector runs. Each frame only logs and posts "SCAN_COMPLETED"
                // again.
                case STATE_COMPLETE: {
                    timber.log.Timber.i("Scanning completed.");
                    status.postValue("SCAN_COMPLETED");
                    break;
                }
            }
        }
    }

    /**
     * Delegates only to the scanner. The state, the two result LiveData values and the status are
     * left as they are, so a new scan also needs setState.
     */
    public void reset() {
        this.scanner.reset();
    }
}
