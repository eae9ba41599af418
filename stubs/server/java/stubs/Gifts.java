/*
 * Seeds six gifts (ids "1" to "6") and four cards ("c1" to "c4"), then registers the gift, card
 * and purchase routes on the backend's shared route table. The list routes stamp each item's
 * ImageUrl from backend.url() before copying the items under the list's lock, so give copies an
 * ImageUrl only after the gift list has been requested. Given gifts are kept per question id with
 * the newest at index 0, which decorate reads for LastGift. Submit records the purchase first,
 * then answers 402 unless markPaid already holds its OrderId.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the backend's gifts, greeting cards and store purchases: the gift catalogue, the
 * gifts given on posts (newest first, paged), the cards on sale, and purchases. No store can be
 * asked here, so a submitted purchase stays unpaid unless a test marks its order paid.
 */
public class Gifts {

    public final List<JsonObject> catalogue = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, List<JsonObject>> givenByQuestion = new ConcurrentHashMap<>();
    public final List<JsonObject> cards = Collections.synchronizedList(new ArrayList<>());
    /** Purchases begun and purchases submitted, as the app sent them (with the buyer's UserId). */
    public final List<JsonObject> transactions = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> submissions = Collections.synchronizedList(new ArrayList<>());
    public final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    private final StubBackend backend;

    Gifts(StubBackend backend) {
        this.backend = backend;
        for (String name : new String[]{"Hug", "Flower", "Star", "Heart", "Rainbow", "Sunshine"}) {
            JsonObject gift = new JsonObject();
            gift.addProperty("Id", String.valueOf(catalogue.size() + 1));
            gift.addProperty("Name", name);
            catalogue.add(gift);
        }
        for (String name : new String[]{"Snowy night", "Warm wishes", "Holly", "Stars"}) {
            JsonObject card = new JsonObject();
            int n = cards.size() + 1;
            card.addProperty("Id", "c" + n);
            card.addProperty("Name", name);
            card.addProperty("ProductId", "talklife_card_" + n);
            card.addProperty("PackageId", "card_package_" + n);
            cards.add(card);
        }
        backend.routes.put("POST /api/gifts/list", request -> list("Gifts", pictured(catalogue, "gifts")));
        backend.routes.put("POST /api/cards/list", request -> list("Cards", pictured(cards, "cards")));
        backend.routes.put("GET /api/gifts/image", request -> picture(request.query));
        backend.routes.put("GET /api/cards/image", request -> picture(request.query));
        backend.routes.put("POST /api/gifts/give", this::give);
        backend.routes.put("POST /api/gifts/given", request -> {
            List<JsonObject> given = givenByQuestion.getOrDefault(request.string("QuestionId"), new ArrayList<>());
            int size = request.body.get("PageSize").getAsInt();
            int from = Math.min(given.size(), request.body.get("PageIndex").getAsInt() * size);
            return list("Gifts", new ArrayList<>(given.subList(from, Math.min(given.size(), from + size))));
        });
        backend.routes.put("POST /api/purchases/begin", request -> keep(backend, request, transactions));
        backend.routes.put("POST /api/purchases/submit", request -> {
            Object kept = keep(backend, request, submissions);
            return kept instanceof StubBackend.Reply || paidOrders.contains(request.string("OrderId"))
                    ? kept : StubBackend.error(402, "Unpaid");
        });
    }

    /** Gives each item the address of its picture on this server. */
    private List<JsonObject> pictured(List<JsonObject> items, String kind) {
        synchronized (items) {
            items.forEach(i -> i.addProperty("ImageUrl", backend.url() + "api/" + kind + "/image?id=" + i.get("Id").getAsString()));
        }
        return items;
    }

    /** A plain square PNG whose colour follows the item's id. */
    static byte[] picture(String query) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 96, 96);
        g.setColor(java.awt.Color.getHSBColor(Math.floorMod(String.valueOf(query).hashCode() * 47, 360) / 360f, 0.6f, 0.9f));
        g.fillOval(8, 8, 80, 80);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** What the posts' routes add to a post: TotalGift and the LastGift's picture. */
    public void decorate(JsonObject post) {
        List<JsonObject> given = givenByQuestion.get(post.get("Id").getAsString());
        post.addProperty("TotalGift", given == null ? 0 : given.size());
        if (given != null && !given.isEmpty()) {
            JsonObject last = new JsonObject();
            last.add("AvatarPathGift", given.get(0).get("ImageUrl"));
            post.add("LastGift", last);
        }
    }

    /** A test's own call: the store has been paid for this order. */
    public void markPaid(String orderId) {
        paidOrders.add(orderId);
    }

    private Object give(StubBackend.Request request) {
        JsonObject user = backend.accounts.user(request);
        if (user == null) {
            return StubBackend.error(401, "Not signed in");
        }
        JsonObject sent = request.body.getAsJsonObject("Gift");
        JsonObject gift = null;
        for (JsonObject g : catalogue) {
            if (g.get("Id").getAsString().equals(sent.get("IdGift").getAsString())) {
                gift = g;
            }
        }
        if (gift == null) {
            return StubBackend.error(404, "No such gift");
        }
        JsonObject giver = new JsonObject();
        for (String key : new String[]{"Id", "DisplayName", "AvatarPath"}) {
            if (user.has(key)) {
                giver.add(key, user.get(key));
            }
        }
        JsonObject given = new JsonObject();
        given.add("GiftName", gift.get("Name"));
        given.add("ImageUrl", gift.get("ImageUrl"));
        given.add("GivenBy", giver);
        given.add("CreatedDate", request.body.get("LocalTime"));
        List<JsonObject> list = givenByQuestion.computeIfAbsent(sent.get("IdQuestion").getAsString(),
                k -> Collections.synchronizedList(new ArrayList<>()));
        list.add(0, given);
        JsonObject ok = Accounts.ok();
        ok.addProperty("TotalGift", list.size());
        return ok;
    }

    /** Keeps what a signed-in user sent, with their UserId, and answers Code 0. */
    static Object keep(StubBackend backend, StubBackend.Request request, List<JsonObject> into) {
        JsonObject user = backend.accounts.user(request);
        if (user == null) {
            return StubBackend.error(401, "Not signed in");
        }
        JsonObject kept = request.body.deepCopy();
        kept.add("UserId", user.get("Id"));
        into.add(kept);
        return Accounts.ok();
    }

    private static JsonObject list(String key, List<JsonObject> items) {
        JsonArray array = new JsonArray();
        synchronized (items) {
            items.forEach(array::add);
        }
        JsonObject answer = Accounts.ok();
        answer.add(key, array);
        return answer;
    }
}
