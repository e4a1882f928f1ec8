// Test stand-in, not part of the app: the in-memory data and the /2/ API (main and reminder hosts) plus the
// token endpoint of the replacement microblog service that the tests and the start command run
// (see WeiboServer). Seeded from seed.json; callers hold the Store's lock.
package server;

import static server.Json.o;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the /2/ calls and the password token grant from maps built once from the seed map and
 * kept only in process memory, so every post, comment, follow, favourite or upload lasts only
 * until the process stops, whereas the public service keeps its data. Seeded creation times are
 * not stored values but are computed at construction as the current time minus each item's seeded
 * age in minutes or days.
 */
final class Store {
	static final String[] UNREAD = {"status", "follower", "cmt", "dm", "mention_status", "mention_cmt"};
	static final Pattern MENTION = Pattern.compile("@([\\w\\u4e00-\\u9fa5\\-]+)");
	static final Pattern SHORT = Pattern.compile("http://t\\.cn/\\w+");
	static final String SOURCE = "<a href=\"http://app.example/\" rel=\"nofollow\">Vellefen</a>";
	static final long DAY = 24L * 3600 * 1000;

	static final class ApiError extends RuntimeException {
		final int status, code;

		ApiError(int status, int code, String msg) {
			super(msg);
			this.status = status;
			this.code = code;
		}
	}

	/** One request: its parameters (query, form or multipart), uploaded files, the caller and the base address. */
	static final class Req {
		String base;
		U me;
		final Map<String, List<String>> params = new LinkedHashMap<>();
		final Map<String, byte[]> files = new LinkedHashMap<>();

		void add(String k, String v) {
			params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
		}

		String p(String k) {
			List<String> v = params.get(k);
			return v == null || v.isEmpty() || v.get(0).isEmpty() ? null : v.get(0);
		}

		String need(String k) {
			String v = p(k);
			if (v == null) throw new ApiError(400, 20014, "miss required parameter (" + k + ")");
			return v;
		}

		long l(String k, long def) {
			String v = p(k);
			if (v == null) return def;
			try {
				return Long.parseLong(v.trim());
			} catch (NumberFormatException e) {
				throw new ApiError(400, 20014, "parameter (" + k + ")'s value invalid");
			}
		}

		int i(String k, int def) {
			return (int) l(k, def);
		}
	}

	static final class U {
		long id, created;
		String screen, name, email, pass, token, gender, location, description, url, domain, reason, avatar, lastText;
		boolean verified, allowAll;
		int vtype;
		final Map<Long, String> remarks = new HashMap<>();
		final Set<Long> blocked = new HashSet<>();
		final Map<String, Integer> unread = new HashMap<>();
		final LinkedHashMap<Long, Long> favs = new LinkedHashMap<>();
		final List<String> trends = new ArrayList<>();
	}

	static final class S {
		long id, uid, created, parent, root;
		String text, source, pic;
		double[] geo;
		boolean deleted;
	}

	static final class C {
		long id, sid, uid, reply, created;
		String text;
	}

	static final class D {
		long id, from, to, created;
		String text;
	}

	static final class G {
		long id, owner, created;
		String name, mode, description;
		final LinkedHashSet<Long> members = new LinkedHashSet<>();
	}

	final Map<Long, U> users = new LinkedHashMap<>();
	final List<long[]> follows = new ArrayList<>(); // {follower, followed}, oldest first
	final TreeMap<Long, S> statuses = new TreeMap<>();
	final TreeMap<Long, C> comments = new TreeMap<>();
	final TreeMap<Long, D> dms = new TreeMap<>();
	final TreeMap<Long, G> groups = new TreeMap<>();
	final Map<String, Object[]> links = new LinkedHashMap<>(); // short url -> {long url, type}
	final Map<String, byte[]> uploads = new HashMap<>();
	final List<Map<String, Object>> pois = new ArrayList<>();
	final List<Map<String, String>> feedback = new ArrayList<>();
	final Map<String, Object> seed;
	long nextId;

	@SuppressWarnings("unchecked")
	Store(Map<String, Object> seed) {
		this.seed = seed;
		long now = System.currentTimeMillis();
		for (Map<String, Object> m : list(seed, "users")) {
			U u = new U();
			u.id = num(m.get("id"));
			u.screen = str(m, "screen_name", "");
			u.name = str(m, "name", u.screen);
			u.email = str(m, "email", "");
			u.pass = str(m, "password", "");
			u.token = str(m, "access_token", "token-" + u.id);
			u.gender = str(m, "gender", "m");
			u.location = str(m, "location", "");
			u.description = str(m, "description", "");
			u.url = str(m, "url", "");
			u.domain = str(m, "domain", "");
			u.reason = str(m, "verified_reason", "");
			u.verified = Boolean.TRUE.equals(m.get("verified"));
			u.vtype = (int) num(m.getOrDefault("verified_type", -1L));
			u.allowAll = !Boolean.FALSE.equals(m.get("allow_all_act_msg"));
			u.created = now - num(m.getOrDefault("days", 365L)) * DAY;
			u.avatar = "av" + u.id + ".png";
			for (Object t : (List<Object>) m.getOrDefault("trends", List.of())) u.trends.add((String) t);
			users.put(u.id, u);
		}
		for (Object f : (List<Object>) seed.get("follows")) {
			List<Object> e = (List<Object>) f;
			follows.add(new long[] {num(e.get(0)), num(e.get(1))});
		}
		for (Map<String, Object> m : list(seed, "statuses")) {
			S s = new S();
			s.id = num(m.get("id"));
			s.uid = num(m.get("user"));
			s.text = str(m, "text", "");
			s.source = SOURCE;
			s.pic = str(m, "pic", null);
			s.created = now - num(m.get("ago")) * 60000;
			List<Object> geo = (List<Object>) m.get("geo");
			if (geo != null) s.geo = new double[] {dbl(geo.get(0)), dbl(geo.get(1))};
			s.parent = num(m.getOrDefault("repost", 0L));
			if (s.parent != 0) s.root = statuses.get(s.parent).root != 0 ? statuses.get(s.parent).root : s.parent;
			statuses.put(s.id, s);
		}
		for (Map<String, Object> m : list(seed, "comments")) {
			C c = new C();
			c.id = num(m.get("id"));
			c.sid = num(m.get("status"));
			c.uid = num(m.get("user"));
			c.reply = num(m.getOrDefault("reply", 0L));
			c.text = str(m, "text", "");
			c.created = now - num(m.get("ago")) * 60000;
			comments.put(c.id, c);
		}
		for (Map<String, Object> m : list(seed, "direct_messages")) {
			D d = new D();
			d.id = num(m.get("id"));
			d.from = num(m.get("sender"));
			d.to = num(m.get("recipient"));
			d.text = str(m, "text", "");
			d.created = now - num(m.get("ago")) * 60000;
			dms.put(d.id, d);
		}
		for (Map<String, Object> m : list(seed, "groups")) {
			G g = new G();
			g.id = num(m.get("id"));
			g.owner = num(m.get("owner"));
			g.name = str(m, "name", "");
			g.mode = "private";
			g.description = "";
			g.created = now - DAY;
			for (Object x : (List<Object>) m.get("members")) g.members.add(num(x));
			groups.put(g.id, g);
		}
		for (Object f : (List<Object>) seed.get("favorites")) {
			List<Object> e = (List<Object>) f;
			users.get(num(e.get(0))).favs.put(num(e.get(1)), now - 3600000);
		}
		for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("links")).entrySet()) {
			List<Object> v = (List<Object>) e.getValue();
			links.put(e.getKey(), new Object[] {v.get(0), (int) num(v.get(1))});
		}
		pois.addAll(list(seed, "pois"));
		nextId = 1;
		for (TreeMap<Long, ?> t : List.of(statuses, comments, dms, groups)) {
			if (!t.isEmpty()) nextId = Math.max(nextId, t.lastKey() + 1);
		}
	}

	// ---------------------------------------------------------------- small helpers

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Map<String, Object> m, String k) {
		return (List<Map<String, Object>>) m.getOrDefault(k, List.of());
	}

	private static String str(Map<String, Object> m, String k, String def) {
		Object v = m.get(k);
		return v == null ? def : v.toString();
	}

	private static long num(Object v) {
		return ((Number) v).longValue();
	}

	private static double dbl(Object v) {
		return ((Number) v).doubleValue();
	}

	static String date(long t) {
		SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return f.format(t);
	}

	static ApiError err(int status, int code, String msg) {
		return new ApiError(status, code, msg);
	}

	private static int clamp(int v, int lo, int hi) {
		return Math.max(lo, Math.min(hi, v));
	}

	private static void checkText(String text, int max, int code) {
		int n = 0;
		for (int k = 0; k < text.length(); k++) n += text.charAt(k) < 128 ? 1 : 2;
		if ((n + 1) / 2 > max) throw err(400, code, "text too long, please input text less than " + max + " characters!");
	}

	U auth(String token) {
		if (token == null) return null;
		for (U u : users.values()) if (token.equals(u.token)) return u;
		return null;
	}

	Map<String, Object> login(Req r) {
		if (!"password".equals(r.p("grant_type"))) throw err(400, 21323, "unsupported_grant_type");
		String name = r.need("username"), pass = r.need("password");
		for (U u : users.values()) {
			if (u.email.equalsIgnoreCase(name) && u.pass.equals(pass)) {
				return o("access_token", u.token, "expires_in", 157679999L, "remind_in", "157679999", "uid", String.valueOf(u.id));
			}
		}
		throw err(400, 21325, "invalid_grant");
	}

	boolean following(long a, long b) {
		for (long[] f : follows) if (f[0] == a && f[1] == b) return true;
		return false;
	}

	/** Newest link first: side 0 gives whom uid follows, side 1 who follows uid. */
	List<U> related(long uid, int side) {
		List<U> out = new ArrayList<>();
		for (int k = follows.size() - 1; k >= 0; k--) {
			long[] f = follows.get(k);
			if (f[side] == uid) out.add(users.get(f[1 - side]));
		}
		return out;
	}

	private void bump(long uid, String key) {
		users.get(uid).unread.merge(key, 1, Integer::sum);
	}

	private boolean mentions(String text, U u) {
		Matcher m = MENTION.matcher(text);
		while (m.find()) if (m.group(1).equals(u.screen)) return true;
		return false;
	}

	private void notifyMentions(String text, long author, String key) {
		Set<Long> done = new HashSet<>();
		Matcher m = MENTION.matcher(text);
		while (m.find()) {
			U u = byName(m.group(1));
			if (u != null && u.id != author && !u.blocked.contains(author) && done.add(u.id)) bump(u.id, key);
		}
	}

	private U byName(String name) {
		for (U u : users.values()) if (u.screen.equals(name)) return u;
		return null;
	}

	/** The user named by uid or screen_name, else the caller (or an error when required). */
	private U target(Req r, boolean required) {
		if (r.p("uid") != null) {
			U u = users.get(r.l("uid", 0));
			if (u == null) throw err(400, 20003, "User does not exists!");
			return u;
		}
		if (r.p("screen_name") != null) {
			U u = byName(r.p("screen_name"));
			if (u == null) throw err(400, 20003, "User does not exists!");
			return u;
		}
		if (required) throw err(400, 20014, "miss required parameter (uid)");
		return r.me;
	}

	private S status(Req r, String key) {
		S s = statuses.get(r.l(key, -1));
		if (s == null || s.deleted) throw err(400, 20101, "Target weibo does not exist!");
		return s;
	}

	private G group(Req r) {
		G g = groups.get(r.l("list_id", -1));
		if (g == null || g.owner != r.me.id) throw err(400, 20014, "list does not exist!");
		return g;
	}

	private List<S> live(Predicate<S> p) {
		List<S> out = new ArrayList<>();
		for (S s : statuses.descendingMap().values()) if (!s.deleted && p.test(s)) out.add(s);
		return out;
	}

	private int linkType(S s) {
		Matcher m = SHORT.matcher(s.text + " " + (s.root != 0 ? statuses.get(s.root).text : ""));
		int t = -1;
		while (m.find()) if (links.containsKey(m.group())) t = Math.max(t, (Integer) links.get(m.group())[1]);
		return t;
	}

	/** feature: 0 all, 1 original, 2 with picture, 3 video, 4 music. */
	private Predicate<S> feature(Req r) {
		int f = r.i("feature", 0);
		return s -> f == 0 || f == 1 && s.root == 0
				|| f == 2 && (s.pic != null || s.root != 0 && statuses.get(s.root).pic != null)
				|| f == 3 && linkType(s) == 1 || f == 4 && linkType(s) == 2;
	}

	/** filter_by_author: 0 all, 1 authors the caller follows, 2 the others. */
	private Predicate<Long> author(Req r) {
		int f = r.i("filter_by_author", 0);
		return uid -> f == 0 || (f == 1) == following(r.me.id, uid);
	}

	private static Set<Long> ids(String csv) {
		Set<Long> out = new HashSet<>();
		try {
			if (csv != null) for (String x : csv.split(",")) if (!x.trim().isEmpty()) out.add(Long.parseLong(x.trim()));
		} catch (NumberFormatException e) {
			throw err(400, 20014, "parameter (uids)'s value invalid");
		}
		return out;
	}

	// ---------------------------------------------------------------- JSON shapes

	/** The size is the first path segment, as the app expects when it swaps sizes (wap320, bmiddle, ...). */
	String pic(Req r, String size, String file) {
		return file.startsWith("http") ? file : r.base + "/" + size + "/" + file;
	}

	Map<String, Object> user(U u, Req r) {
		U me = r.me;
		int bi = 0;
		for (U f : related(u.id, 0)) if (following(f.id, u.id)) bi++;
		int count = 0;
		for (S s : statuses.values()) if (s.uid == u.id && !s.deleted) count++;
		return o("id", u.id, "idstr", String.valueOf(u.id), "screen_name", u.screen, "name", u.name,
				"location", u.location, "description", u.description, "url", u.url,
				"profile_image_url", pic(r, "avatar", u.avatar), "avatar_large", pic(r, "avatar_large", u.avatar),
				"domain", u.domain, "gender", u.gender, "followers_count", related(u.id, 1).size(),
				"friends_count", related(u.id, 0).size(), "statuses_count", count, "favourites_count", u.favs.size(),
				"bi_followers_count", bi, "created_at", date(u.created),
				"following", me != null && following(me.id, u.id), "follow_me", me != null && following(u.id, me.id),
				"allow_all_act_msg", u.allowAll, "verified", u.verified, "verified_type", u.vtype,
				"verified_reason", u.reason, "remark", me == null ? "" : me.remarks.getOrDefault(u.id, ""));
	}

	Map<String, Object> status(S s, Req r, boolean nested) {
		int reposts = 0, cmts = 0;
		for (S x : statuses.values()) if (!x.deleted && (x.parent == s.id || x.root == s.id)) reposts++;
		for (C c : comments.values()) if (c.sid == s.id) cmts++;
		Map<String, Object> m = o("created_at", date(s.created), "id", s.id, "idstr", String.valueOf(s.id), "mid", s.id,
				"text", s.deleted ? "此微博已被作者删除。" : s.text, "source", s.source,
				"favorited", r.me != null && r.me.favs.containsKey(s.id), "truncated", false,
				"reposts_count", reposts, "comments_count", cmts, "user", user(users.get(s.uid), r));
		if (s.pic != null && !s.deleted) {
			m.put("thumbnail_pic", pic(r, "thumbnail", s.pic));
			m.put("bmiddle_pic", pic(r, "bmiddle", s.pic));
			m.put("original_pic", pic(r, "large", s.pic));
		}
		if (s.geo != null) m.put("geo", o("type", "Point", "coordinates", List.of(s.geo[0], s.geo[1])));
		if (!nested && s.root != 0) m.put("retweeted_status", status(statuses.get(s.root), r, true));
		return m;
	}

	Map<String, Object> comment(C c, Req r, boolean nested) {
		Map<String, Object> m = o("created_at", date(c.created), "id", c.id, "idstr", String.valueOf(c.id), "mid", c.id,
				"text", c.text, "source", SOURCE, "user", user(users.get(c.uid), r));
		if (!nested) {
			m.put("status", status(statuses.get(c.sid), r, false));
			C to = comments.get(c.reply);
			if (to != null) m.put("reply_comment", comment(to, r, true));
		}
		return m;
	}

	Map<String, Object> dm(D d, Req r) {
		U a = users.get(d.from), b = users.get(d.to);
		return o("id", d.id, "idstr", d.id, "mid", d.id, "created_at", date(d.created), "text", d.text,
				"sender_id", a.id, "recipient_id", b.id, "sender_screen_name", a.screen, "recipient_screen_name", b.screen,
				"source", SOURCE, "status_id", 0, "sender", user(a, r), "recipient", user(b, r));
	}

	Map<String, Object> favorite(S s, Req r) {
		return o("status", status(s, r, false), "favorited_time", date(r.me.favs.getOrDefault(s.id, System.currentTimeMillis())), "tags", List.of());
	}

	Map<String, Object> group(G g) {
		return o("id", g.id, "idstr", String.valueOf(g.id), "name", g.name, "mode", g.mode, "description", g.description,
				"member_count", g.members.size(), "created_at", date(g.created));
	}

	/** Id paging of a newest-first list: since_id exclusive, max_id inclusive (both only with an id), count and page. */
	<T> Map<String, Object> paged(Req r, String key, List<T> all, ToLongFunction<T> id, Function<T, Object> render) {
		long since = r.l("since_id", 0), max = r.l("max_id", 0);
		int count = clamp(r.i("count", 20), 1, 200), page = Math.max(1, r.i("page", 1));
		List<T> f = new ArrayList<>();
		for (T t : all) {
			long v = id == null ? 1 : id.applyAsLong(t);
			if (id == null || v > since && (max <= 0 || v <= max)) f.add(t);
		}
		int from = Math.min(f.size(), (page - 1) * count), to = Math.min(f.size(), from + count);
		List<Object> out = new ArrayList<>();
		for (T t : f.subList(from, to)) out.add(render.apply(t));
		return o(key, out, "total_number", all.size(), "previous_cursor", 0,
				"next_cursor", to >= f.size() ? 0 : id == null ? to : id.applyAsLong(f.get(to)));
	}

	/** Cursor paging: cursor is the offset of the first item, next_cursor 0 at the end. */
	<T> Map<String, Object> cursored(Req r, String key, List<T> all, Function<T, Object> render) {
		int count = clamp(r.i("count", 50), 1, 200), cur = clamp(r.i("cursor", 0), 0, all.size());
		int to = Math.min(all.size(), cur + count);
		List<Object> out = new ArrayList<>();
		for (T t : all.subList(cur, to)) out.add(render.apply(t));
		return o(key, out, "total_number", all.size(), "previous_cursor", Math.max(0, cur - count),
				"next_cursor", to < all.size() ? to : 0);
	}

	private Map<String, Object> statuses(Req r, List<S> list) {
		return paged(r, "statuses", list, s -> s.id, s -> status(s, r, false));
	}

	private Map<String, Object> comments(Req r, Predicate<C> p) {
		List<C> list = new ArrayList<>();
		for (C c : comments.descendingMap().values()) if (!statuses.get(c.sid).deleted && p.test(c)) list.add(c);
		return paged(r, "comments", list, c -> c.id, c -> comment(c, r, false));
	}

	private Map<String, Object> dms(Req r, Predicate<D> p) {
		List<D> list = new ArrayList<>();
		for (D d : dms.descendingMap().values()) if (p.test(d)) list.add(d);
		return paged(r, "direct_messages", list, d -> d.id, d -> dm(d, r));
	}

	private Map<String, Object> users(Req r, List<U> list) {
		return cursored(r, "users", list, u -> user(u, r));
	}

	// ---------------------------------------------------------------- changes

	private S post(Req r, String text, String pic, long parent) {
		U me = r.me;
		checkText(text, 140, 20012);
		if (parent == 0 && text.equals(me.lastText)) throw err(400, 20111, "repeated weibo text!");
		S s = new S();
		s.id = nextId++;
		s.uid = me.id;
		s.created = System.currentTimeMillis();
		s.text = text;
		s.source = SOURCE;
		s.pic = pic;
		if (r.p("lat") != null && r.p("long") != null) {
			try {
				s.geo = new double[] {Double.parseDouble(r.p("lat")), Double.parseDouble(r.p("long"))};
			} catch (NumberFormatException e) {
				throw err(400, 21901, "geo code input error");
			}
		}
		if (parent != 0) {
			s.parent = parent;
			s.root = statuses.get(parent).root != 0 ? statuses.get(parent).root : parent;
		}
		statuses.put(s.id, s);
		me.lastText = text;
		for (U f : related(me.id, 1)) bump(f.id, "status");
		notifyMentions(text, me.id, "mention_status");
		return s;
	}

	private C addComment(Req r, S s, String text, long reply) {
		checkText(text, 140, 20012);
		C c = new C();
		c.id = nextId++;
		c.sid = s.id;
		c.uid = r.me.id;
		c.reply = reply;
		c.text = text;
		c.created = System.currentTimeMillis();
		comments.put(c.id, c);
		Set<Long> to = new HashSet<>(List.of(s.uid));
		if (reply != 0) to.add(comments.get(reply).uid);
		to.remove(r.me.id);
		for (long u : to) bump(u, "cmt");
		notifyMentions(text, r.me.id, "mention_cmt");
		return c;
	}

	private String upload(Req r, String id) {
		if (r.files.isEmpty()) throw err(400, 20014, "miss required parameter (pic)");
		byte[] b = r.files.values().iterator().next();
		String ext = WeiboServer.imageType(b);
		if (ext == null) throw err(400, 20005, "unsupported image type, only suport JPG, GIF, PNG!");
		String name = id + "." + ext;
		uploads.put(name, b);
		return name;
	}

	// ---------------------------------------------------------------- the API (path after /2/)

	Object api(String path, Req r) {
		U me = r.me;
		switch (path) {
		// statuses
		case "statuses/friends_timeline.json":
			if (r.p("max_id") == null) me.unread.put("status", 0);
			return statuses(r, live(feature(r).and(s -> s.uid == me.id || following(me.id, s.uid))));
		case "statuses/bilateral_timeline.json":
			return statuses(r, live(feature(r).and(s -> s.uid == me.id || following(me.id, s.uid) && following(s.uid, me.id))));
		case "friendships/groups/timeline.json": {
			G g = group(r);
			return statuses(r, live(feature(r).and(s -> g.members.contains(s.uid))));
		}
		case "statuses/user_timeline.json": {
			U u = target(r, false);
			return statuses(r, live(feature(r).and(s -> s.uid == u.id)));
		}
		case "statuses/timeline_batch.json": {
			Set<Long> uids = ids(r.need("uids"));
			return statuses(r, live(feature(r).and(s -> uids.contains(s.uid))));
		}
		case "statuses/hot/repost_daily.json":
		case "statuses/hot/comments_daily.json": {
			Set<Long> uids = ids(r.p("uids"));
			long since = System.currentTimeMillis() - DAY;
			boolean byReposts = path.contains("repost");
			List<Map<String, Object>> hot = new ArrayList<>();
			for (S s : live(feature(r).and(s -> s.created > since && (uids.isEmpty() || uids.contains(s.uid))))) hot.add(status(s, r, false));
			String k = byReposts ? "reposts_count" : "comments_count";
			hot.sort(Comparator.comparingInt((Map<String, Object> m) -> -(Integer) m.get(k)));
			return hot.subList(0, Math.min(hot.size(), clamp(r.i("count", 20), 1, 50)));
		}
		case "statuses/mentions.json": {
			Predicate<Long> a = author(r);
			boolean original = r.i("filter_by_type", 0) == 1;
			return statuses(r, live(s -> s.uid != me.id && mentions(s.text, me) && a.test(s.uid) && (!original || s.root == 0)));
		}
		case "statuses/repost_timeline.json": {
			S t = status(r, "id");
			return paged(r, "reposts", live(s -> s.parent == t.id || s.root == t.id), s -> s.id, s -> status(s, r, false));
		}
		case "statuses/show.json":
			return status(status(r, "id"), r, false);
		case "statuses/update.json":
			return status(post(r, r.need("status"), null, 0), r, false);
		case "statuses/upload.json":
			return status(post(r, r.need("status"), upload(r, "up" + nextId), 0), r, false);
		case "statuses/upload_url_text.json":
			return status(post(r, r.need("status"), r.need("url"), 0), r, false);
		case "statuses/repost.json": {
			S t = status(r, "id");
			String text = r.p("status") == null ? "转发微博" : r.p("status");
			int also = r.i("is_comment", 0);
			S s = post(r, text, null, t.id);
			if ((also & 1) != 0) addComment(r, t, text, 0);
			if ((also & 2) != 0 && t.root != 0) addComment(r, statuses.get(t.root), text, 0);
			return status(s, r, false);
		}
		case "statuses/destroy.json": {
			S s = status(r, "id");
			if (s.uid != me.id) throw err(403, 20102, "Not your own weibo!");
			s.deleted = true;
			return status(s, r, false);
		}
		// comments
		case "comments/show.json": {
			S s = status(r, "id");
			return comments(r, c -> c.sid == s.id);
		}
		case "comments/to_me.json": {
			Predicate<Long> a = author(r);
			return comments(r, c -> c.uid != me.id && a.test(c.uid) && (statuses.get(c.sid).uid == me.id
					|| comments.containsKey(c.reply) && comments.get(c.reply).uid == me.id));
		}
		case "comments/by_me.json":
			return comments(r, c -> c.uid == me.id);
		case "comments/timeline.json":
			return comments(r, c -> c.uid == me.id || statuses.get(c.sid).uid == me.id
					|| comments.containsKey(c.reply) && comments.get(c.reply).uid == me.id);
		case "comments/mentions.json": {
			Predicate<Long> a = author(r);
			return comments(r, c -> c.uid != me.id && a.test(c.uid) && mentions(c.text, me));
		}
		case "comments/create.json": {
			S s = status(r, "id");
			String text = r.need("comment");
			C c = addComment(r, s, text, 0);
			if ("1".equals(r.p("comment_ori")) && s.root != 0) addComment(r, statuses.get(s.root), text, 0);
			return comment(c, r, false);
		}
		case "comments/reply.json": {
			C to = comments.get(r.l("cid", -1));
			if (to == null) throw err(400, 20201, "Target weibo comment does not exist!");
			S s = r.p("id") == null ? statuses.get(to.sid) : status(r, "id");
			String text = r.need("comment");
			if (!"1".equals(r.p("without_mention"))) text = "回复@" + users.get(to.uid).screen + ":" + text;
			return comment(addComment(r, s, text, to.id), r, false);
		}
		case "comments/destroy.json": {
			C c = comments.get(r.l("cid", -1));
			if (c == null) throw err(400, 20201, "Target weibo comment does not exist!");
			if (c.uid != me.id && statuses.get(c.sid).uid != me.id) throw err(403, 20203, "Not your own comment!");
			Map<String, Object> out = comment(c, r, false);
			comments.remove(c.id);
			return out;
		}
		// direct messages
		case "direct_messages.json":
			return dms(r, d -> d.to == me.id);
		case "direct_messages/sent.json":
			return dms(r, d -> d.from == me.id);
		case "direct_messages/conversation.json": {
			long u = target(r, true).id;
			return dms(r, d -> d.from == me.id && d.to == u || d.from == u && d.to == me.id);
		}
		case "direct_messages/user_list.json": {
			Map<Long, D> latest = new LinkedHashMap<>();
			for (D d : dms.descendingMap().values()) {
				if (d.from == me.id) latest.putIfAbsent(d.to, d);
				else if (d.to == me.id) latest.putIfAbsent(d.from, d);
			}
			return cursored(r, "user_list", new ArrayList<>(latest.entrySet()),
					e -> o("user", user(users.get(e.getKey()), r), "direct_message", dm(e.getValue(), r), "unread_count", 0));
		}
		case "direct_messages/new.json": {
			U to = target(r, true);
			String text = r.need("text");
			checkText(text, 300, 20013);
			if (to.id == me.id || to.blocked.contains(me.id) || !to.allowAll && !following(to.id, me.id)) {
				throw err(403, 20301, "Can't send direct message to user who is not your follower!");
			}
			D d = new D();
			d.id = nextId++;
			d.from = me.id;
			d.to = to.id;
			d.text = text;
			d.created = System.currentTimeMillis();
			dms.put(d.id, d);
			bump(to.id, "dm");
			return dm(d, r);
		}
		case "direct_messages/destroy.json": {
			D d = dms.get(r.l("id", -1));
			if (d == null) throw err(400, 20302, "Illegal direct message!");
			if (d.from != me.id && d.to != me.id) throw err(403, 20305, "Not your own direct message!");
			dms.remove(d.id);
			return dm(d, r);
		}
		case "direct_messages/destroy_batch.json": {
			long u = target(r, true).id;
			dms.values().removeIf(d -> d.from == me.id && d.to == u || d.from == u && d.to == me.id);
			return o("result", true);
		}
		// users and friendships
		case "users/show.json":
			return user(target(r, true), r);
		case "friendships/friends.json":
			return users(r, related(target(r, false).id, 0));
		case "friendships/followers.json":
			return users(r, related(target(r, false).id, 1));
		case "friendships/create.json": {
			U u = target(r, true);
			if (u.id == me.id) throw err(400, 20504, "Can not follow yourself!");
			if (u.blocked.contains(me.id)) throw err(403, 20507, "Social graph updates blocked!");
			if (following(me.id, u.id)) throw err(400, 20506, "Already followed!");
			follows.add(new long[] {me.id, u.id});
			me.blocked.remove(u.id);
			bump(u.id, "follower");
			return user(u, r);
		}
		case "friendships/destroy.json": {
			U u = target(r, true);
			if (!follows.removeIf(f -> f[0] == me.id && f[1] == u.id)) throw err(400, 20522, "Not followed!");
			return user(u, r);
		}
		case "friendships/remark/update.json": {
			U u = target(r, true);
			String remark = r.p("remark");
			if (remark == null) me.remarks.remove(u.id);
			else me.remarks.put(u.id, remark);
			return user(u, r);
		}
		case "blocks/create.json": {
			U u = target(r, true);
			me.blocked.add(u.id);
			follows.removeIf(f -> f[0] == me.id && f[1] == u.id || f[0] == u.id && f[1] == me.id);
			return user(u, r);
		}
		case "account/profile/basic_update.json": {
			String name = r.p("screen_name");
			if (name != null && !name.equals(me.screen)) {
				if (byName(name) != null) throw err(400, 20014, "screen_name is used!");
				me.screen = name;
			}
			if (r.p("gender") != null) me.gender = r.p("gender").toLowerCase(Locale.US).startsWith("f") ? "f" : "m";
			if (r.params.containsKey("url")) me.url = r.params.get("url").get(0);
			if (r.params.containsKey("description")) me.description = r.params.get("description").get(0);
			if (r.params.containsKey("location")) me.location = r.params.get("location").get(0);
			return user(me, r);
		}
		case "account/avatar/upload.json":
			me.avatar = upload(r, "av" + me.id + "_" + nextId++);
			return user(me, r);
		// groups
		case "friendships/groups.json": {
			List<Object> lists = new ArrayList<>();
			for (G g : groups.values()) if (g.owner == me.id) lists.add(group(g));
			return o("lists", lists, "total_number", lists.size());
		}
		case "friendships/groups/members.json": {
			G g = group(r);
			List<U> list = new ArrayList<>();
			for (Long u : g.members) list.add(0, users.get(u));
			return users(r, list);
		}
		case "friendships/groups/create.json": {
			G g = new G();
			g.id = nextId++;
			g.owner = me.id;
			g.name = r.need("name");
			g.mode = r.p("mode") == null ? "private" : r.p("mode");
			g.description = r.p("description") == null ? "" : r.p("description");
			g.created = System.currentTimeMillis();
			groups.put(g.id, g);
			return group(g);
		}
		case "friendships/groups/update.json": {
			G g = group(r);
			if (r.p("name") != null) g.name = r.p("name");
			if (r.p("description") != null) g.description = r.p("description");
			return group(g);
		}
		case "friendships/groups/destroy.json": {
			G g = group(r);
			groups.remove(g.id);
			return group(g);
		}
		case "friendships/groups/members/add.json": {
			G g = group(r);
			g.members.add(target(r, true).id);
			return group(g);
		}
		case "friendships/groups/members/destroy.json": {
			G g = group(r);
			if (!g.members.remove(target(r, true).id)) throw err(400, 20014, "user is not a member of the list!");
			return group(g);
		}
		// favourites
		case "favorites.json": {
			List<S> list = new ArrayList<>();
			List<Long> keys = new ArrayList<>(me.favs.keySet());
			for (int k = keys.size() - 1; k >= 0; k--) {
				S s = statuses.get(keys.get(k));
				if (!s.deleted) list.add(s);
			}
			return paged(r, "favorites", list, s -> s.id, s -> favorite(s, r));
		}
		case "favorites/show.json": {
			S s = status(r, "id");
			if (!me.favs.containsKey(s.id)) throw err(400, 20705, "Not favorited!");
			return favorite(s, r);
		}
		case "favorites/create.json": {
			S s = status(r, "id");
			if (me.favs.containsKey(s.id)) throw err(400, 20704, "Already favorited!");
			me.favs.put(s.id, System.currentTimeMillis());
			return favorite(s, r);
		}
		case "favorites/destroy.json": {
			S s = status(r, "id");
			if (me.favs.remove(s.id) == null) throw err(400, 20705, "Not favorited!");
			return favorite(s, r);
		}
		// search
		case "search/statuses.json": {
			String q = r.need("q").toLowerCase(Locale.ROOT);
			return statuses(r, live(s -> s.text.toLowerCase(Locale.ROOT).contains(q)));
		}
		case "search/topics.json": {
			String q = "#" + r.need("q") + "#";
			return statuses(r, live(s -> s.text.contains(q)));
		}
		case "search/users.json": {
			String q = r.need("q").toLowerCase(Locale.ROOT);
			List<U> list = new ArrayList<>();
			for (U u : users.values()) if ((u.screen + " " + u.name).toLowerCase(Locale.ROOT).contains(q)) list.add(u);
			return paged(r, "users", list, null, u -> user(u, r));
		}
		case "search/suggestions/at_users.json": {
			String q = r.need("q").toLowerCase(Locale.ROOT);
			List<Object> out = new ArrayList<>();
			for (U u : related(me.id, 0)) {
				String remark = me.remarks.getOrDefault(u.id, "");
				if (out.size() < r.i("count", 10) && (u.screen + " " + remark).toLowerCase(Locale.ROOT).contains(q)) {
					out.add(o("uid", u.id, "nickname", u.screen, "remark", remark));
				}
			}
			return out;
		}
		case "trends.json": {
			List<Object> out = new ArrayList<>();
			U u = target(r, false);
			for (String t : u.trends) {
				String tag = "#" + t + "#";
				out.add(o("num", live(s -> s.text.contains(tag)).size(), "hotword", t, "trend_id", (long) Math.abs(t.hashCode())));
			}
			int count = clamp(r.i("count", 10), 1, 50), from = Math.min(out.size(), (Math.max(1, r.i("page", 1)) - 1) * count);
			return out.subList(from, Math.min(out.size(), from + count));
		}
		case "short_url/expand.json": {
			List<Object> urls = new ArrayList<>();
			for (String s : r.params.getOrDefault("url_short", List.of())) {
				if (s.isEmpty() || s.equals("null")) continue;
				Object[] l = links.get(s);
				urls.add(l == null ? o("url_short", s, "url_long", s, "type", 0, "result", false)
						: o("url_short", s, "url_long", l[0], "type", l[1], "result", true));
			}
			return o("urls", urls);
		}
		// places
		case "place/nearby/pois.json": {
			double lat = Double.parseDouble(r.need("lat")), lon = Double.parseDouble(r.need("long"));
			int range = clamp(r.i("range", 2000), 1, 11132);
			List<Map<String, Object>> near = new ArrayList<>();
			for (Map<String, Object> p : pois) {
				double dy = (dbl(p.get("lat")) - lat) * 111320, dx = (dbl(p.get("lon")) - lon) * 111320 * Math.cos(Math.toRadians(lat));
				long dist = Math.round(Math.sqrt(dx * dx + dy * dy));
				if (dist <= range) {
					Map<String, Object> m = new LinkedHashMap<>(p);
					m.put("distance", dist);
					near.add(m);
				}
			}
			near.sort(Comparator.comparingLong(m -> (Long) m.get("distance")));
			return paged(r, "pois", near, null, m -> m);
		}
		case "location/pois/search/by_location.json": {
			String q = r.need("q");
			List<Map<String, Object>> found = new ArrayList<>();
			for (Map<String, Object> p : pois) if ((p.get("title") + " " + p.get("address")).contains(q)) found.add(p);
			return paged(r, "pois", found, null, m -> m);
		}
		// reminders (rm host)
		case "remind/unread_count.json": {
			Map<String, Object> m = new LinkedHashMap<>();
			for (String k : UNREAD) m.put(k, me.unread.getOrDefault(k, 0));
			return m;
		}
		case "remind/set_count.json": {
			String type = r.need("type");
			if (!Arrays.asList(UNREAD).contains(type)) throw err(400, 20014, "parameter (type)'s value invalid");
			me.unread.put(type, 0);
			return o("result", true);
		}
		default:
			throw err(404, 10020, "Request api not found!");
		}
	}
}
