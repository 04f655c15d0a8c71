// Part of the backend stand-in (see BackendServer): what each route of the app's Retrofit
// interfaces does with the rows.
package backend;

import backend.BackendServer.HttpError;
import backend.BackendServer.Request;
import backend.Store.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

class Routes {

    private static final Set<String> WHOLE_NUMBERS = new HashSet<>(Arrays.asList(
            "user_id", "age", "online", "active", "event_id", "group_id", "category_id", "quality_id",
            "label_id", "language_id", "duration", "photo_index", "is_connected", "shared", "blocked_user_id"));
    private static final int RANDOM_COUNT = 10;

    private final Store db;

    Routes(Store store) {
        db = store;
    }

    void register(BackendServer s) {
        s.route("POST", "auth", r -> {
            String id = r.param("id");
            if (id == null || id.isEmpty()) throw new HttpError(422, "id is required");
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("access_token", db.issueToken(id));
            body.put("token_type", "Bearer");
            body.put("expires_in", BackendServer.TOKEN_LIFETIME);
            return body;
        });

        // users; the fixed paths come before users/{user}
        s.route("GET", "users", r -> {
            List<Object> users = new ArrayList<>();
            boolean onlyWithPhoto = "1".equals(r.param("withPhoto")) || "true".equals(r.param("withPhoto"));
            for (Row user : db.table("users")) {
                if (like(user.str("country"), r.param("country")) && (!onlyWithPhoto || photoPath(user.id()) != null)) {
                    users.add(user(user));
                }
            }
            return users;
        });
        s.route("GET", "users/showLatest100Users", r -> {
            String country = countryOfLocale(r.param("locale"));
            List<Object> users = new ArrayList<>();
            for (Row user : newestFirst(db.table("users"))) {
                if (users.size() < 100 && (r.param("gender") == null || r.param("gender").equals(user.str("gender")))
                        && (country == null || country.equalsIgnoreCase(user.str("country")))) {
                    users.add(user(user));
                }
            }
            return users;
        });
        s.route("GET", "users/random", r -> {
            List<Row> recent = new ArrayList<>();
            for (Row user : newestFirst(db.table("users"))) {
                if (recent.size() < 100 && like(user.str("country"), r.param("country"))) recent.add(user);
            }
            Collections.shuffle(recent);
            List<Object> users = new ArrayList<>();
            for (Row user : recent.subList(0, Math.min(RANDOM_COUNT, recent.size()))) users.add(user(user));
            return users;
        });
        s.route("POST", "users", r -> user(db.insert("users", fields(r, "name", "age", "gender", "country", "state",
                "city", "created_at", "updated_at"))));
        s.route("GET", "users/{user}", r -> user(existing("users", r.longParam("user"))));
        s.route("PUT", "users/{user}", r -> {
            Row user = existing("users", r.longParam("user"));
            user.putAll(fields(r, "name", "age", "gender", "state", "city"));
            user.put("updated_at", BackendServer.now());
            return user(user);
        });
        s.route("PUT", "users/{user}/updateOnlineStatus", r -> {
            Row user = existing("users", r.longParam("user"));
            user.putAll(fields(r, "online"));
            user.put("last_seen", BackendServer.now());
            return user(user);
        });
        s.route("PUT", "users/{user}/updateActiveStatus", r -> {
            Row user = existing("users", r.longParam("user"));
            user.putAll(fields(r, "active"));
            user.put("last_seen", BackendServer.now());
            return user(user);
        });
        s.route("GET", "users/{user}/blockedUsers", r -> {
            List<Object> users = new ArrayList<>();
            for (Row block : db.where("blockedUsers", "user_id", r.longParam("user"))) {
                Row blocked = db.first("users", "id", block.get("blocked_user_id"));
                if (blocked != null) users.add(user(blocked));
            }
            return users;
        });
        s.route("POST", "users/{user}/blockedUsers", r -> {
            long user = r.longParam("user");
            long blocked = r.longParam("blocked_user_id");
            Row block = db.first("blockedUsers", "user_id", user, "blocked_user_id", blocked);
            return block != null ? block : db.insert("blockedUsers", row("user_id", user, "blocked_user_id", blocked));
        });
        s.route("DELETE", "users/{user}/blockedUsers", r -> deleted("blockedUsers",
                db.where("blockedUsers", "user_id", r.longParam("user"), "blocked_user_id", r.longParam("blocked_user_id"))));
        s.route("DELETE", "users/{user}/deleteComments", r -> deleted("comments",
                db.where("comments", "user_id", r.longParam("user"))));
        s.route("GET", "users/{user}/userApplications", r -> {
            long user = r.longParam("user");
            if (r.param("categoryId") == null) return db.where("userApplications", "user_id", user);
            List<Object> apps = new ArrayList<>();
            for (Row link : db.where("userApplications", "user_id", user)) {
                Row app = db.first("applications", "package_name", link.get("application_package"));
                // category 0 is any category
                if (app != null && ("0".equals(r.param("categoryId")) || Store.same(app.get("category_id"), r.param("categoryId")))) {
                    apps.add(application(app));
                }
            }
            return apps;
        });
        s.route("GET", "users/{user}/applications/{application}", r -> found(db.first("userApplications",
                "user_id", r.longParam("user"), "application_package", r.param("application"))));
        s.route("GET", "users/{user}/qualifications", r -> db.where("qualifications", "user_id", r.longParam("user")));
        s.route("GET", "users/{user}/labelsUsing", r -> labelsOfUser(r.longParam("user"), false));
        s.route("GET", "users/{user}/labelsUsingShared", r -> labelsOfUser(r.longParam("user"), true));

        // devices; reading and registering one needs no token
        s.route("GET", "devices", r -> db.table("devices"));
        s.route("GET", "devices/{device}", r -> found(db.first("devices", "android_id", r.param("device"))));
        s.route("POST", "devices", r -> {
            Row device = db.first("devices", "android_id", r.param("android_id"));
            Row values = fields(r, "android_id", "user_id", "brand", "title", "manufacturer", "model", "product", "date_install");
            if (device == null) return db.insert("devices", values);
            device.putAll(values);
            device.put("updated_at", BackendServer.now());
            return device;
        });
        s.route("PUT", "devices/{device}", r -> {
            Row device = found(db.first("devices", "android_id", r.param("device")));
            device.putAll(fields(r, "user_id", "date_install"));
            device.put("updated_at", BackendServer.now());
            return device;
        });
        s.route("GET", "devices/{device}/usages", r -> db.where("usages", "device_id", r.param("device")));

        // applications and categories
        s.route("GET", "applications", r -> {
            List<Object> apps = new ArrayList<>();
            for (Row app : db.table("applications")) apps.add(application(app));
            return apps;
        });
        s.route("POST", "applications", r -> {
            Row app = db.first("applications", "package_name", r.param("package_name"));
            Row values = fields(r, "package_name", "name", "publisher", "category_id", "icon", "icon_72", "rating", "downloads");
            if (app == null) return application(db.insert("applications", values));
            app.putAll(values);
            app.put("updated_at", BackendServer.now());
            return application(app);
        });
        s.route("GET", "applications/{application}", r -> application(found(db.first("applications",
                "package_name", r.param("application")))));
        s.route("GET", "applications/{application}/comments", r -> db.where("comments", "application_package", r.param("application")));
        s.route("GET", "applications/{application}/users", r -> {
            List<Object> users = new ArrayList<>();
            for (Long id : usersOfApp(r.param("application"))) {
                Row user = db.first("users", "id", id);
                if (user != null) users.add(user(user));
            }
            return users;
        });
        s.route("GET", "applications/{application}/qualifications", r -> db.where("qualifications",
                "application_package", r.param("application"), "user_id", r.longParam("user_id")));
        s.route("GET", "applications/{application}/topLabels", r -> {
            final Map<Long, Integer> counts = new LinkedHashMap<>();
            for (Row q : db.where("qualifications", "application_package", r.param("application"))) {
                counts.merge(q.num("label_id"), 1, Integer::sum);
            }
            List<Long> ids = new ArrayList<>(counts.keySet());
            ids.sort((a, b) -> counts.get(b) - counts.get(a));
            List<Object> labels = new ArrayList<>();
            for (Long id : ids.subList(0, Math.min(5, ids.size()))) {
                Row label = db.first("labels", "id", id);
                if (label != null) labels.add(withQualifications(label));
            }
            return labels;
        });
        s.route("GET", "categories", r -> {
            List<Row> categories = new ArrayList<>(db.table("categories"));
            categories.sort(Comparator.comparingLong(Row::id));
            return categories;
        });
        s.route("GET", "categories/{category}/applications", r -> appsOfCategory(r.param("category"), null));
        s.route("GET", "categories/{category}/applicationsFiltered", r -> {
            Set<Long> users = new HashSet<>();
            long from = r.param("from") == null ? 0 : r.longParam("from");
            long to = r.param("to") == null ? Long.MAX_VALUE : r.longParam("to");
            for (Row user : db.table("users")) {
                if (user.num("age") >= from && user.num("age") <= to && like(user.str("country"), r.param("country"))) {
                    users.add(user.id());
                }
            }
            return appsOfCategory(r.param("category"), users);
        });

        // users' apps
        s.route("POST", "userApplications", r -> {
            Row values = fields(r, "user_id", "application_package", "group_id");
            Row link = db.first("userApplications", "user_id", values.get("user_id"), "application_package", values.get("application_package"));
            if (link != null) return link;
            values.put("last_time_used", BackendServer.now());
            return db.insert("userApplications", values);
        });
        s.route("PUT", "userApplications", r -> {
            Row link = found(db.first("userApplications", "user_id", r.longParam("user_id"),
                    "application_package", r.param("application_package")));
            link.putAll(fields(r, "group_id", "last_time_used"));
            link.put("updated_at", BackendServer.now());
            return link;
        });
        s.route("GET", "userApplications/randomUsages", r -> {
            // category 0 is any category
            String category = r.param("categoryId");
            if (r.param("from") == null && r.param("to") == null && r.param("gender") == null) {
                List<Object> apps = new ArrayList<>();
                for (Row app : db.where("applications", "category_id", category)) {
                    int users = usersOfApp(app.str("package_name")).size();
                    if (users > 0) {
                        apps.add(row("application_package", app.get("package_name"), "name", app.get("name"),
                                "icon", app.get("icon"), "users", users));
                    }
                }
                Collections.shuffle(apps);
                return apps.subList(0, Math.min(RANDOM_COUNT, apps.size()));
            }
            long from = r.param("from") == null ? 0 : r.longParam("from");
            long to = r.param("to") == null ? Long.MAX_VALUE : r.longParam("to");
            List<Object> pairs = new ArrayList<>();
            for (Row link : db.table("userApplications")) {
                Row app = db.first("applications", "package_name", link.get("application_package"));
                Row user = db.first("users", "id", link.get("user_id"));
                if (app != null && user != null && (category == null || "0".equals(category) || Store.same(app.get("category_id"), category))
                        && user.num("age") >= from && user.num("age") <= to
                        && (r.param("gender") == null || r.param("gender").isEmpty() || r.param("gender").equals(user.str("gender")))) {
                    pairs.add(row("user_id", link.get("user_id"), "application_package", link.get("application_package")));
                }
            }
            Collections.shuffle(pairs);
            return pairs.subList(0, Math.min(2 * RANDOM_COUNT, pairs.size()));
        });

        s.route("GET", "chatMessages", r -> {
            List<Row> messages = new ArrayList<>(db.where("chatMessages", "id_sender", r.longParam("idSender"), "id_receiver", r.longParam("idReceiver")));
            messages.addAll(db.where("chatMessages", "id_sender", r.longParam("idReceiver"), "id_receiver", r.longParam("idSender")));
            messages.sort(Comparator.comparingLong(m -> m.num("date")));
            return messages;
        });
        s.route("POST", "comments", r -> db.insert("comments", fields(r, "user_id", "application_package", "language_id", "message")));
        s.route("POST", "userEvents", r -> db.insert("userEvents", fields(r, "user_id", "event_id", "date", "version")));

        s.route("GET", "facebookUsers/{facebookUser}", r -> found(db.first("facebookUsers", "facebook_id", r.param("facebookUser"))));
        s.route("POST", "facebookUsers", r -> {
            Row values = fields(r, "facebook_id", "user_id", "name", "gender", "is_connected", "locale", "city", "state", "country");
            Row fbUser = db.first("facebookUsers", "facebook_id", values.get("facebook_id"));
            if (fbUser == null) return db.insert("facebookUsers", values);
            fbUser.putAll(values);
            return fbUser;
        });
        s.route("PUT", "facebookUsers/{facebookUser}", r -> {
            Row fbUser = found(db.first("facebookUsers", "facebook_id", r.param("facebookUser")));
            fbUser.putAll(fields(r, "user_id"));
            fbUser.put("updated_at", BackendServer.now());
            return fbUser;
        });

        s.route("GET", "feedbackMessages", r -> db.where("feedbackMessages", "user_id", r.longParam("user_id")));
        s.route("POST", "feedbackMessages", r -> {
            Row values = fields(r, "user_id", "language_id", "message");
            values.put("response", null);
            return db.insert("feedbackMessages", values);
        });

        // labels and qualifications
        s.route("GET", "labels", r -> {
            if (r.param("user_id") == null && r.param("application_package") == null) return db.table("labels");
            Set<Long> ids = new LinkedHashSet<>();
            for (Row q : db.where("qualifications", "application_package", r.param("application_package"))) ids.add(q.num("label_id"));
            List<Row> labels = new ArrayList<>();
            for (Row label : db.table("labels")) {
                if (ids.contains(label.id()) || Store.same(label.get("user_id"), r.param("user_id"))) labels.add(label);
            }
            return labels;
        });
        s.route("POST", "labels", r -> db.insert("labels", fields(r, "user_id", "language_id", "name")));
        s.route("PUT", "labels/{label}", r -> {
            Row label = existing("labels", r.longParam("label"));
            label.putAll(fields(r, "name"));
            label.put("updated_at", BackendServer.now());
            return label;
        });
        s.route("GET", "labels/{label}/users", r -> {
            long label = r.longParam("label");
            Set<Long> ids = new LinkedHashSet<>();
            for (Row q : db.where("qualifications", "label_id", label)) ids.add(q.num("user_id"));
            for (Row link : db.where("userLabels", "label_id", label)) ids.add(link.num("user_id"));
            List<Object> users = new ArrayList<>();
            for (Long id : ids) {
                Row user = db.first("users", "id", id);
                if (user != null) users.add(user(user));
            }
            return users;
        });
        s.route("GET", "labels/{label}/applications", r -> {
            Map<String, List<Row>> byApp = new LinkedHashMap<>();
            for (Row q : db.where("qualifications", "label_id", r.longParam("label"))) {
                byApp.computeIfAbsent(q.str("application_package"), k -> new ArrayList<>()).add(q);
            }
            List<Object> apps = new ArrayList<>();
            for (Map.Entry<String, List<Row>> entry : byApp.entrySet()) {
                Row app = db.first("applications", "package_name", entry.getKey());
                Row result = app != null ? application(app) : row("package_name", entry.getKey(), "name", entry.getKey(), "publisher", "-");
                Set<Long> users = new HashSet<>();
                double quality = 0;
                for (Row q : entry.getValue()) {
                    users.add(q.num("user_id"));
                    quality += q.num("quality_id");
                }
                quality /= entry.getValue().size();
                result.put("users", users.size());
                result.put("comments", db.where("comments", "application_package", entry.getKey()).size());
                result.put("overall_rating", quality >= 2.5 ? "awesome" : quality >= 1.5 ? "ok" : "bad");
                apps.add(result);
            }
            return apps;
        });
        s.route("GET", "labelsWithQualifications", r -> {
            List<Object> labels = new ArrayList<>();
            for (Row label : db.where("labels", "language_id", r.longParam("language_id"))) labels.add(withQualifications(label));
            return labels;
        });
        s.route("POST", "qualifications", r -> db.insert("qualifications",
                fields(r, "user_id", "application_package", "quality_id", "label_id")));
        s.route("PUT", "qualifications", r -> {
            Row q = found(db.first("qualifications", "user_id", r.longParam("user_id"),
                    "application_package", r.param("application_package"), "label_id", r.longParam("label_id")));
            q.putAll(fields(r, "quality_id"));
            q.put("updated_at", BackendServer.now());
            return q;
        });
        s.route("DELETE", "qualifications", r -> deleted("qualifications", db.where("qualifications",
                "user_id", r.longParam("user_id"), "application_package", r.param("application_package"),
                "label_id", r.longParam("label_id"))));
        s.route("POST", "userLabels", r -> {
            Row link = db.first("userLabels", "user_id", r.longParam("user_id"), "label_id", r.longParam("label_id"));
            if (link != null) return link;
            Row values = fields(r, "user_id", "label_id");
            values.put("shared", 0L);
            return db.insert("userLabels", values);
        });
        s.route("PUT", "userLabels", r -> {
            Row link = found(db.first("userLabels", "user_id", r.longParam("user_id"), "label_id", r.longParam("label_id")));
            link.putAll(fields(r, "shared"));
            return link;
        });

        // usages; usages/usage comes before usages/{device}
        s.route("GET", "usages", r -> db.table("usages"));
        s.route("POST", "usages", r -> db.insert("usages",
                fields(r, "device_id", "application_package", "day", "duration", "created_at", "updated_at")));
        s.route("GET", "usages/usage", r -> found(db.first("usages", "device_id", r.param("device_id"),
                "application_package", r.param("application_package"), "day", r.param("day"))));
        s.route("GET", "usages/{device}", r -> db.where("usages", "device_id", r.param("device")));
        s.route("PUT", "usages/{usage}", r -> {
            Row usage = existing("usages", r.longParam("usage"));
            usage.putAll(fields(r, "duration"));
            usage.put("updated_at", BackendServer.now());
            return usage;
        });

        // photos
        s.route("GET", "userPhotos", r -> {
            Row device = db.first("devices", "android_id", db.deviceOfToken(r.token));
            return device == null || device.num("user_id") == 0 ? db.table("userPhotos")
                    : db.where("userPhotos", "user_id", device.num("user_id"));
        });
        s.route("GET", "userPhotos/latest", r -> {
            List<Row> photos = newestFirst(db.table("userPhotos"));
            return photos.subList(0, Math.min(2 * RANDOM_COUNT, photos.size()));
        });
        s.route("GET", "userPhotos/photosFromUser", r -> {
            List<Row> photos = new ArrayList<>(db.where("userPhotos", "user_id", r.longParam("user_id")));
            photos.sort(Comparator.comparingLong(p -> p.num("photo_index")));
            return photos;
        });
        s.route("POST", "userPhotos", r -> {
            deleted("userPhotos", db.where("userPhotos", "user_id", r.longParam("user_id"), "photo_index", r.longParam("photo_index")));
            return db.insert("userPhotos", fields(r, "user_id", "photo_index", "path"));
        });
        s.route("DELETE", "userPhotos", r -> deleted("userPhotos",
                db.where("userPhotos", "user_id", r.longParam("user_id"), "photo_index", r.longParam("photo_index"))));
        s.route("PUT", "userPhotos/updateIndexes", r -> {
            long initial = r.longParam("initial_index");
            List<Row> moved = new ArrayList<>();
            for (Row photo : db.where("userPhotos", "user_id", r.longParam("user_id"))) {
                if (photo.num("photo_index") > initial) {
                    photo.put("photo_index", photo.num("photo_index") - 1);
                    photo.put("updated_at", BackendServer.now());
                    moved.add(photo);
                }
            }
            return moved;
        });
        s.route("PUT", "userPhotos/updatePath", r -> {
            Row photo = found(db.first("userPhotos", "user_id", r.longParam("user_id"), "photo_index", r.longParam("photo_index")));
            photo.putAll(fields(r, "path"));
            photo.put("updated_at", BackendServer.now());
            return photo;
        });
    }

    /** The given form or query fields that the request carries; an empty date or time is left out. */
    private static Row fields(Request r, String... names) {
        Row values = new Row();
        for (String name : names) {
            String value = r.param(name);
            if (value == null || (value.isEmpty() && (name.equals("date_install") || name.equals("last_time_used")))) continue;
            if (WHOLE_NUMBERS.contains(name)) {
                values.put(name, value.isEmpty() ? 0L : (long) Double.parseDouble(value));
            } else if (name.equals("rating")) {
                values.put(name, Double.parseDouble(value));
            } else {
                values.put(name, value);
            }
        }
        return values;
    }

    private static Row row(Object... columnsAndValues) {
        Row row = new Row();
        for (int i = 0; i < columnsAndValues.length; i += 2) row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
        return row;
    }

    private static <T> T found(T row) {
        if (row == null) throw new HttpError(404, "not found");
        return row;
    }

    private Row existing(String table, long id) {
        return found(db.first(table, "id", id));
    }

    private Object deleted(String table, List<Row> rows) {
        db.table(table).removeAll(rows);
        return Collections.singletonMap("deleted", rows.size());
    }

    private static List<Row> newestFirst(List<Row> rows) {
        List<Row> sorted = new ArrayList<>(rows);
        sorted.sort((a, b) -> Long.compare(b.id(), a.id()));
        return sorted;
    }

    /** SQL LIKE: "%" matches any text; a missing pattern matches everything. */
    private static boolean like(String value, String pattern) {
        if (pattern == null) return true;
        if (value == null) return false;
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE).matcher(value).matches();
    }

    /** "pt_BR" gives "Brazil"; a locale without a region ("en") gives null. */
    private static String countryOfLocale(String locale) {
        if (locale == null || !locale.contains("_")) return null;
        return new Locale("", locale.substring(locale.indexOf('_') + 1)).getDisplayCountry(Locale.ENGLISH);
    }

    private String photoPath(long userId) {
        Row photo = db.first("userPhotos", "user_id", userId, "photo_index", 0);
        return photo == null ? null : photo.str("path");
    }

    /** A user with the path of the first photo. */
    private Row user(Row user) {
        Row result = user.copy();
        result.put("path", photoPath(user.id()));
        if (result.get("online") == null) result.put("online", 0L);
        return result;
    }

    /** An app; the publisher is "-" when unknown. */
    private static Row application(Row app) {
        Row result = app.copy();
        if (result.get("publisher") == null) result.put("publisher", "-");
        return result;
    }

    private Set<Long> usersOfApp(String packageName) {
        Set<Long> users = new LinkedHashSet<>();
        for (Row link : db.where("userApplications", "application_package", packageName)) users.add(link.num("user_id"));
        return users;
    }

    /** The category's apps used by the given users (all apps when null), with their counts and flags. */
    private List<Object> appsOfCategory(String category, Set<Long> onlyUsers) {
        List<Object> apps = new ArrayList<>();
        for (Row app : db.where("applications", "category_id", category)) {
            String pkg = app.str("package_name");
            boolean male = false, female = false, used = false;
            String lastTimeUsed = null;
            for (Row link : db.where("userApplications", "application_package", pkg)) {
                if (onlyUsers != null && !onlyUsers.contains(link.num("user_id"))) continue;
                used = true;
                Row user = db.first("users", "id", link.get("user_id"));
                male |= user != null && "male".equals(user.str("gender"));
                female |= user != null && "female".equals(user.str("gender"));
                String time = link.str("last_time_used");
                if (time != null && (lastTimeUsed == null || time.compareTo(lastTimeUsed) > 0)) lastTimeUsed = time;
            }
            if (onlyUsers != null && !used) continue;
            Row result = application(app);
            result.put("comments", db.where("comments", "application_package", pkg).size());
            result.put("last_time_used", lastTimeUsed);
            result.put("hasMale", male ? 1 : 0);
            result.put("hasFemale", female ? 1 : 0);
            apps.add(result);
        }
        return apps;
    }

    private Row withQualifications(Row label) {
        Row result = label.copy();
        result.put("qualifications", db.where("qualifications", "label_id", label.id()).size());
        return result;
    }

    /** The labels linked to the user, with their qualification counts and the shared flag. */
    private List<Object> labelsOfUser(long user, boolean onlyShared) {
        List<Object> labels = new ArrayList<>();
        for (Row link : db.where("userLabels", "user_id", user)) {
            Row label = db.first("labels", "id", link.get("label_id"));
            if (label != null && (!onlyShared || link.num("shared") == 1)) {
                Row result = withQualifications(label);
                result.put("shared", link.num("shared"));
                labels.add(result);
            }
        }
        return labels;
    }
}
