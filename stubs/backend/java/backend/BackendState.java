/*
 * State of the backend stand-in (see BackendServer): the in-memory records it works on, loaded from the
 * seed file stubs/backend/data/seed.json (looked up from the working directory and its parents, then on
 * the classpath as /seed.json). Not thread-safe on its own: BackendServer holds its lock while using it.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class BackendState {

    static final class Account {
        long uid;
        String identity;
        String nickname = "";
        String portrait = "";
        String pendingPortrait;
        String intro = "";
        String domain = "";
        String birthday = "";
        String phone;
        String guild;
        String authCover;
        String authVideo;
        /** The bucket of the storage key last handed to this account. */
        String storageBucket;
        int gender;
        boolean fresh;
        int auth;
        int charge;
        int deposit;
        int income;
        int earned;
        long totalInpour;
        int country;
        int province;
        int city;
        int likes;
        int level;
        long vipBegin;
        long vipEndTime;
        long registerTime;
        long lastActiveAt;
        boolean alwaysOnline;
        int preferOnlineOption = 9;
        int preferOfflineOption = 21;
        String apikey;
        long apikeyExpire;
        String agoraToken;
        long bannedUntil;
        String banReason;
        long lastMatched;
        int matchTurn;
        final Set<Long> following = new LinkedHashSet<>();
        final Set<Long> blocked = new LinkedHashSet<>();
        final Set<Long> reportedBy = new LinkedHashSet<>();
        final Set<Integer> unlocked = new LinkedHashSet<>();
        final Map<Long, Integer> giftsFrom = new HashMap<>();
        final List<Income> incomes = new ArrayList<>();
        final List<String> behaviours = new ArrayList<>();
    }

    static final class Income {
        final long at;
        final String kind;
        final int amount;

        Income(long at, String kind, int amount) {
            this.at = at;
            this.kind = kind;
            this.amount = amount;
        }
    }

    static final class Media {
        int id;
        long owner;
        String type;
        String url;
        String cover;
        String title = "";
        boolean locked;
        boolean selected;
        int diamonds;
    }

    static final class Channel {
        int id;
        long caller;
        long callee;
        long payer;
        long earner;
        int price;
        String state = "calling";
        int minutes;
        int video;
        int gift;
        long createdAt;
        long endedAt;
        final Map<Long, Integer> renews = new HashMap<>();
        final Map<Long, Integer> reportedDuration = new HashMap<>();
        int keySerial;

        boolean open() {
            return state.equals("calling") || state.equals("active");
        }

        boolean has(long uid) {
            return caller == uid || callee == uid;
        }

        long peerOf(long uid) {
            return caller == uid ? callee : caller;
        }
    }

    static final class Order {
        int oid;
        long uid;
        String kind;
        String item;
        int price;
        int payType;
        String referee;
        String state = "created";
        long createdAt;
    }

    final JsonObject seed;
    final JsonObject settings;
    final Map<Long, Account> accounts = new LinkedHashMap<>();
    final Map<String, Account> byApikey = new HashMap<>();
    final Map<Integer, Media> media = new LinkedHashMap<>();
    final Map<Integer, Channel> channels = new LinkedHashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final Map<String, byte[]> objects = new HashMap<>();
    final List<String> feedback = new ArrayList<>();
    long nextUid;
    int nextMedia = 1;
    int nextChannel;
    int nextOrder;

    BackendState(String base) {
        seed = JsonParser.parseString(readSeed().replace("${base}", base)).getAsJsonObject();
        settings = seed.getAsJsonObject("settings");
        nextUid = settings.get("firstUid").getAsLong();
        nextChannel = settings.get("firstChannel").getAsInt();
        nextOrder = settings.get("firstOrder").getAsInt();
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.uid = o.get("uid").getAsLong();
            a.identity = o.get("identity").getAsString();
            a.nickname = o.get("nickname").getAsString();
            a.gender = o.get("gender").getAsInt();
            a.auth = o.get("auth").getAsInt();
            a.charge = o.get("charge").getAsInt();
            a.alwaysOnline = o.get("online").getAsBoolean();
            a.birthday = o.get("birthday").getAsString();
            a.intro = o.get("intro").getAsString();
            a.domain = o.get("domain").getAsString();
            a.country = o.get("country").getAsInt();
            a.province = o.get("province").getAsInt();
            a.city = o.get("city").getAsInt();
            a.portrait = o.get("portrait").getAsString();
            a.likes = o.get("likeCount").getAsInt();
            a.deposit = o.get("deposit").getAsInt();
            a.registerTime = now - 30L * 24 * 3600 * 1000;
            a.lastActiveAt = a.alwaysOnline ? now : a.registerTime;
            accounts.put(a.uid, a);
            int unlockPrice = settings.get("mediaUnlockDiamonds").getAsInt();
            for (JsonElement p : o.getAsJsonArray("photos")) {
                addMedia(a.uid, "photo", p.getAsString(), p.getAsString(), false, unlockPrice);
            }
            for (JsonElement v : o.getAsJsonArray("videos")) {
                JsonObject vo = v.getAsJsonObject();
                int price = vo.has("diamonds") ? vo.get("diamonds").getAsInt() : unlockPrice;
                addMedia(a.uid, "video", vo.get("url").getAsString(), vo.get("cover").getAsString(), vo.get("locked").getAsBoolean(), price);
            }
        }
    }

    Media addMedia(long owner, String type, String url, String cover, boolean locked, int diamonds) {
        Media m = new Media();
        m.id = nextMedia++;
        m.owner = owner;
        m.type = type;
        m.url = url;
        m.cover = cover;
        m.locked = locked;
        m.diamonds = diamonds;
        media.put(m.id, m);
        return m;
    }

    Account byIdentity(String identity) {
        for (Account a : accounts.values()) {
            if (identity.equals(a.identity)) {
                return a;
            }
        }
        return null;
    }

    JsonArray array(String name) {
        return seed.getAsJsonArray(name);
    }

    JsonObject find(String catalogue, String key, String value) {
        for (JsonElement e : array(catalogue)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static String readSeed() {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (; dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/backend/data/seed.json");
            if (f.isFile()) {
                try {
                    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + f, e);
                }
            }
        }
        try (InputStream in = BackendState.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("seed.json not found under stubs/backend/data or on the classpath");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }
}
