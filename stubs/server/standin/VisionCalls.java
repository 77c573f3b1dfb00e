/* Part of the stand-in server (see StandInServer): uploads of card and face photos, the face match, video (V1–V11). */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class VisionCalls {
    private final StandInServer server;

    /** A registration's card (by its tempID), as its back-side scan sent it: the ARC number. */
    public final Map<String, String> registrations = new HashMap<>();
    /** Photos kept, by "<tempID or ARC>/<kind>" (kinds: person, front1…3, back1…3). */
    public final Map<String, byte[]> photos = new HashMap<>();
    /**
     * A registration's card as its scans sent it, by tempID: arcBirthday, arcIssueDate,
     * arcExpireDate (front), resudeNum, arcSequenceNum (back).
     */
    public final Map<String, JsonObject> cardScans = new HashMap<>();

    /**
     * Resubmissions of the card and selfie photos (ArcUploadAty's resend mode): tempAuthID → account
     * phone. Their photos are kept as "<tempAuthID>/<uploadType>" (ARC_TOP, ARC_BOTTOM, SELF_PHOTO).
     */
    public final Map<String, String> resends = new HashMap<>();
    /** Resubmissions sent (arcResend), by tempAuthID: the card data and the account ("phone"). */
    public final Map<String, JsonObject> resent = new HashMap<>();
    /**
     * Photos the office sent back for retaking (ArcUploadAty's return mode), by account phone: the
     * record's "id" and "status" ("RETURNED", then "PENDING" once sent again). Its photos are kept
     * as "<id>/resudePhoto", "<id>/resudePhotoBack", "<id>/photo"; a side without one is retaken.
     */
    public final Map<String, JsonObject> returns = new HashMap<>();

    VisionCalls(StandInServer server) {
        this.server = server;
    }

    void register() {
        // AccountRequest (accountRequest): the logged-in member starts a resubmission of the card
        // and selfie photos; its tempAuthID names it.
        server.onAccount("accountRequest", (request, account) -> {
            String tempAuthId = "A" + UUID.randomUUID().toString().substring(0, 8);
            resends.put(tempAuthId, account.phone);
            JsonObject data = new JsonObject();
            data.addProperty("tempAuthID", tempAuthId);
            return StandInServer.Reply.ok(data);
        });

        // ArcVerifyRequest (arcResend): the card data of a resubmission whose three photos came
        // (photoUpload); the account's card becomes the one sent.
        server.on("arcResend", request -> {
            String tempAuthId = request.text("tempAuthID");
            State.Account account = server.state.account(resends.getOrDefault(tempAuthId, ""));
            if (account == null) {
                return StandInServer.Reply.refused("Notice", "The resubmission has expired. Please start again.");
            }
            for (String kind : new String[]{"ARC_TOP", "ARC_BOTTOM", "SELF_PHOTO"}) {
                if (!photos.containsKey(tempAuthId + "/" + kind)) {
                    return StandInServer.Reply.refused("Notice", "Please take the photos of your card and yourself first.");
                }
            }
            String arc = request.text("resudeNum");
            if (arc.isEmpty()) {
                return StandInServer.Reply.refused("Notice", "Please enter your residence card number.");
            }
            for (State.Account other : server.state.accounts.values()) {
                if (other != account && arc.equals(other.resudeNum)) {
                    return StandInServer.Reply.refused("Notice", "Another account has this residence card.");
                }
            }
            JsonObject card = new JsonObject();
            for (String key : new String[]{"resudeNum", "resudeNumOld", "passport", "arcName", "arcBirthday",
                    "arcIssueDate", "arcExpireDate", "arcSequenceNum"}) {
                card.addProperty(key, request.text(key));
            }
            card.addProperty("phone", account.phone);
            resent.put(tempAuthId, card);
            resends.remove(tempAuthId);
            account.resudeNum = arc;
            return StandInServer.Reply.status(1, "Sent", "Your residence card has been sent for review.", null);
        });

        // TokenRequest4 (tokenRequest4): the member's photos sent back for retaking; a side to
        // retake comes as "".
        server.onAccount("tokenRequest4", (request, account) -> {
            JsonObject record = returns.get(account.phone);
            if (record == null || !record.get("status").getAsString().equals("RETURNED")) {
                return StandInServer.Reply.refused("Notice", "No photos need to be sent again.");
            }
            String id = record.get("id").getAsString();
            JsonObject data = new JsonObject();
            data.addProperty("id", id);
            for (String side : RETURN_SIDES) {
                byte[] photo = photos.get(id + "/" + side);
                data.addProperty(side, photo == null ? "" : "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(photo));
            }
            return StandInServer.Reply.ok(data);
        });

        // ResudePhotoUpload (resudePhotoUpload): the retaken sides as files for the record that
        // tokenRequest4 gave; every side must then have a photo.
        server.on("resudePhotoUpload", request -> {
            State.Account account = server.state.byToken(request.text("token"));
            JsonObject record = account == null ? null : returns.get(account.phone);
            if (record == null || !record.get("status").getAsString().equals("RETURNED")
                    || !record.get("id").getAsString().equals(request.text("id"))) {
                return StandInServer.Reply.refused("Notice", "No photos need to be sent again.");
            }
            String id = record.get("id").getAsString();
            for (String side : RETURN_SIDES) {
                byte[] file = request.files.get(side);
                if ((file == null || file.length == 0) && !photos.containsKey(id + "/" + side)) {
                    return StandInServer.Reply.refused("Notice", "Please take the photos of your card and yourself first.");
                }
            }
            for (String side : RETURN_SIDES) {
                byte[] file = request.files.get(side);
                if (file != null && file.length > 0) {
                    photos.put(id + "/" + side, file);
                }
            }
            record.addProperty("status", "PENDING");
            return StandInServer.Reply.status(1, "Sent", "Your photos have been sent for review.", null);
        });

        // ArcDetailsRequest (arcFront): the card's front photos (a Base64 array) and the dates read
        // from it open a registration's card; its tempID names it in the next steps.
        server.on("arcFront", request -> {
            JsonArray sent = request.json.has("photo") ? request.json.getAsJsonArray("photo") : new JsonArray();
            if (sent.size() == 0) {
                return StandInServer.Reply.refused("Notice", "Please take a photo of the front of your card.");
            }
            String tempId = "T" + UUID.randomUUID().toString().substring(0, 8);
            keepPhotos(tempId, "front", sent);
            JsonObject scan = new JsonObject();
            for (String key : new String[]{"arcBirthday", "arcIssueDate", "arcExpireDate"}) {
                scan.addProperty(key, request.text(key));
            }
            cardScans.put(tempId, scan);
            JsonObject data = new JsonObject();
            data.addProperty("tempID", tempId);
            return StandInServer.Reply.ok(data);
        });

        // ArcPhotoRequest (arcBack): the back photos with the ARC number and serial read from its
        // barcodes, for the registration that arcFront opened.
        server.on("arcBack", request -> {
            JsonObject scan = cardScans.get(request.text("tempID"));
            if (scan == null) {
                return StandInServer.Reply.refused("Notice", "The registration has expired. Please start again.");
            }
            JsonArray sent = request.json.has("photo") ? request.json.getAsJsonArray("photo") : new JsonArray();
            if (sent.size() == 0) {
                return StandInServer.Reply.refused("Notice", "Please take a photo of the back of your card.");
            }
            keepPhotos(request.text("tempID"), "back", sent);
            scan.addProperty("resudeNum", request.text("resudeNum"));
            scan.addProperty("arcSequenceNum", request.text("arcSequenceNum"));
            registrations.put(request.text("tempID"), request.text("resudeNum"));
            JsonObject data = new JsonObject();
            data.addProperty("tempID", request.text("tempID"));
            return StandInServer.Reply.ok(data);
        });

        // PhotoUploadRequest (personalPhoto): the registration's selfie (Base64). The registration
        // passes the ARC check when its card has a record whose photo the selfie matches.
        server.on("personalPhoto", request -> {
            byte[] photo = Base64.getMimeDecoder().decode(request.text("photo"));
            photos.put(request.text("tempID") + "/person", photo);
            byte[] cardPhoto = cardPhoto(registrations.getOrDefault(request.text("tempID"), ""));
            JsonObject data = new JsonObject();
            data.addProperty("passedArcValidate", cardPhoto != null && similarity(photo, cardPhoto) > 80);
            return StandInServer.Reply.ok(data);
        });

        // FaceScanViewModel: the face from the camera against the card record's photo (dates sent
        // without slashes); data.similarity 0..100.
        server.onPath("/mobile/users/account/migrate/validation", request -> {
            JsonObject card = server.remit.cards.get(request.text("resudeNum"));
            byte[] face = request.files.get("photo");
            if (card == null || cardPhoto(request.text("resudeNum")) == null || face == null
                    || !card.get("arcIssueDate").getAsString().replace("/", "").equals(request.text("arcIssueDate"))
                    || !card.get("arcExpireDate").getAsString().replace("/", "").equals(request.text("arcExpireDate"))) {
                return StandInServer.Reply.refused("Notice", "No card record for this face check.");
            }
            JsonObject data = new JsonObject();
            data.addProperty("similarity", similarity(face, cardPhoto(request.text("resudeNum"))));
            return StandInServer.Reply.ok(data);
        });
    }

    /** The sides of a record sent back for retaking, as ResudePhotoUpload names them. */
    private static final String[] RETURN_SIDES = {"resudePhoto", "resudePhotoBack", "photo"};

    /**
     * The office sends the account's card and selfie photos back: the sides given are kept, a null
     * side must be retaken. Returns the record's id.
     */
    public String sendBack(State.Account account, byte[] front, byte[] back, byte[] person) {
        String id = "B" + UUID.randomUUID().toString().substring(0, 8);
        byte[][] sides = {front, back, person};
        for (int i = 0; i < sides.length; i++) {
            if (sides[i] != null) {
                photos.put(id + "/" + RETURN_SIDES[i], sides[i]);
            }
        }
        JsonObject record = new JsonObject();
        record.addProperty("id", id);
        record.addProperty("status", "RETURNED");
        returns.put(account.phone, record);
        return id;
    }

    /** PhotoUpload (photoUpload with a tempAuthID): one photo (ARC_TOP, ARC_BOTTOM, SELF_PHOTO) of a resubmission. */
    StandInServer.Reply resendPhoto(StandInServer.Request request) {
        byte[] photo = request.files.get("photo");
        if (photo == null || photo.length == 0) {
            return StandInServer.Reply.refused("Upload failed", "The photo is missing.");
        }
        photos.put(request.text("tempAuthID") + "/" + request.text("uploadType"), photo);
        return StandInServer.Reply.ok(null);
    }

    /** Keeps each Base64 photo of a side as "<tempID>/<side>1", "<side>2", …. */
    private void keepPhotos(String tempId, String side, JsonArray sent) {
        for (int i = 0; i < sent.size(); i++) {
            photos.put(tempId + "/" + side + (i + 1), Base64.getMimeDecoder().decode(sent.get(i).getAsString()));
        }
    }

    /** The photo of the card record (RemitCalls.cards: the immigration office's), or null. */
    private byte[] cardPhoto(String arc) {
        JsonObject card = server.remit.cards.get(arc);
        return card == null || !card.has("photo") ? null : Base64.getDecoder().decode(card.get("photo").getAsString());
    }

    /**
     * A plain comparison: both images shrunk to 16x16 grey levels, their correlation as a
     * percentage (0 when they do not correlate, or an image cannot be read).
     */
    static double similarity(byte[] first, byte[] second) {
        double[] a = thumbnail(first);
        double[] b = thumbnail(second);
        if (a == null || b == null) {
            return 0;
        }
        double product = 0;
        double normA = 0;
        double normB = 0;
        for (int i = 0; i < a.length; i++) {
            product += a[i] * b[i];
            normA += a[i] * a[i];
            normB += b[i] * b[i];
        }
        if (normA == 0 || normB == 0) {
            return 0;
        }
        return Math.max(0, Math.round(product / Math.sqrt(normA * normB) * 1000) / 10.0);
    }

    /** Mean grey level of each of 16x16 cells, less the image's mean. */
    private static double[] thumbnail(byte[] bytes) {
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
        if (image == null) {
            return null;
        }
        double[] cells = new double[256];
        int[] counts = new int[256];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                int cell = (y * 16 / image.getHeight()) * 16 + x * 16 / image.getWidth();
                cells[cell] += (((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000.0;
                counts[cell]++;
            }
        }
        double mean = 0;
        for (int i = 0; i < 256; i++) {
            cells[i] /= Math.max(1, counts[i]);
            mean += cells[i] / 256;
        }
        for (int i = 0; i < 256; i++) {
            cells[i] -= mean;
        }
        return cells;
    }
}
