// Stands in for the app's own server (see SERVER.md): answers from data.json and from what the app sent before.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
    static final String FILE_HOST = "http://api.edu-service.example";
    static Map<String, Object> data;
    static final Map<String, Map<String, Object>> users = new HashMap<>(), yearsByKey = new HashMap<>(),
            yearsById = new HashMap<>(), courses = new HashMap<>(), yearOfCourse = new HashMap<>(),
            chapters = new HashMap<>(), courseOfChapter = new HashMap<>(), notes = new HashMap<>();
    static final Set<String> files = new HashSet<>();
    static final Map<String, byte[]> fileBytes = new HashMap<>();
    // Kept while running: credited chapters per user (L_ID -> EndTime), every Result "1" received ({L_ID, EndTime},
    // oldest first: the learning record) and best passing scores.
    static final Map<String, LinkedHashMap<String, String>> credits = new HashMap<>();
    static final Map<String, List<String[]>> results = new HashMap<>();
    static final Map<String, Integer> courseScores = new HashMap<>(), yearScores = new HashMap<>();

    static class Fail extends RuntimeException {
        Fail(String msg) { super(msg); }
    }

    public static void main(String[] args) throws Exception {
        Path dataFile = args.length > 0 ? Paths.get(args[0]) : Stream.of("stubs/server/data.json", "server/data.json", "data.json")
                .map(Paths::get).filter(Files::exists).findFirst().orElseThrow();
        data = obj(new Json(new String(Files.readAllBytes(dataFile), UTF_8)).value());
        index();
        String address = args.length > 1 ? args[1] : "127.0.0.1";
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", StandInServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("StandInServer ready");
    }

    static void index() {
        for (Object u : list(data, "Users")) users.put(s(u, "S_ID"), obj(u));
        for (Object y : list(data, "Years")) {
            yearsByKey.put(s(y, "UnionID") + "/" + s(y, "YearNum"), obj(y));
            yearsById.put(s(y, "YearCourseId"), obj(y));
            for (Map<String, Object> c : coursesOf(obj(y))) {
                courses.put(s(c, "CourseID"), c);
                yearOfCourse.put(s(c, "CourseID"), obj(y));
                for (Object l : list(c, "Chapters")) {
                    chapters.put(s(l, "L_ID"), obj(l));
                    courseOfChapter.put(s(l, "L_ID"), c);
                    notes.put(URI.create(s(l, "LectureNotes")).getPath(), obj(l));
                }
            }
        }
        Matcher m = Pattern.compile(Pattern.quote(FILE_HOST) + "(/files/[^\"\\\\\\s]+)").matcher(json(data));
        while (m.find()) files.add(m.group(1));
    }

    static SSLContext sslContext() throws Exception {
        Path dir = Files.createTempDirectory("standin"), ks = dir.resolve("server.p12");
        char[] pass = "standin".toCharArray();
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-alias", "server", "-validity", "3650",
                "-dname", "CN=api.course-exam.example", "-ext", "SAN=dns:api.course-exam.example",
                "-keystore", ks.toString(), "-storetype", "PKCS12", "-storepass", "standin", "-keypass", "standin")
                .redirectErrorStream(true).start();
        String out = new String(keytool.getInputStream().readAllBytes(), UTF_8);
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed: " + out);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(ks)) { store.load(in, pass); }
        Files.delete(ks);
        Files.delete(dir);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                sendFile(ex, path);
                return;
            }
            Map<String, String> p = params(ex);
            Object reply;
            synchronized (StandInServer.class) {
                try {
                    reply = api(path.substring(path.lastIndexOf('/') + 1), p);
                } catch (RuntimeException e) {
                    reply = m("Code", "1", "Msg", e instanceof Fail ? e.getMessage() : "请求有误：" + e, "Data", null);
                }
            }
            if (reply == null) send(ex, 404, "text/plain", "no such endpoint".getBytes(UTF_8));
            else send(ex, 200, "application/json;charset=utf-8", json(reply).getBytes(UTF_8));
        } catch (IOException e) {
            // the client went away (e.g. a paused download)
        } finally {
            ex.close();
        }
    }

    static Object api(String name, Map<String, String> p) {
        switch (name) {
            case "UnionHZXXList": return ok("获取成功", data.get("Provinces"));
            case "CheckUser_Login": return login(p.containsKey("JSONParameter") ? strings(new Json(p.get("JSONParameter")).value()) : p);
            case "GetYearCourses": return yearCourses(p);
            case "GetYearUnionCoursesScores": return courseList(p);
            case "GetCourseChapter": return chapterList(p);
            case "InsertLessionResult": return insertResult(p);
            case "GetCourseLessionResult": return records(p);
            case "CheckUser_Info": return info(p);
            case "GetVersion": return version(p);
            case "YearExamePaper": return instructions(user(p), year(user(p), p.get("UnionID"), p.get("YearNum")), "本年度没有年度考试");
            case "CourseExamePaper": return instructions(user(p), course(user(p), p.get("CourseID")), "本课程没有课程考试");
            case "GetYearCourseExame": return paper(user(p), year(user(p), p.get("UnionID"), p.get("YearNum")), "本年度没有年度考试");
            case "GetCourseExame": return paper(user(p), course(user(p), p.get("CourseID")), "本课程没有课程考试");
            case "GetPaperResultAndArray": {
                Map<String, Object> sent = obj(new Json(p.get("JSONParameter")).value());
                Map<String, Object> u = user(s(sent, "UserID")), y = yearsById.get(s(sent, "CourseID"));
                if (y == null) throw new Fail("年度考试不存在");
                year(u, s(y, "UnionID"), s(y, "YearNum"));
                return grade(obj(y.get("Paper")), list(sent, "answerResults"), yearScores, s(u, "S_ID") + "/" + s(y, "YearCourseId"));
            }
            case "GetPaperCourseResultAndArray": {
                Map<String, Object> sent = obj(new Json(p.get("JSONParameter")).value());
                Map<String, Object> u = user(s(sent, "UserID")), c = course(u, s(sent, "CourseID"));
                return grade(obj(c.get("Paper")), list(sent, "answerResults"), courseScores, s(u, "S_ID") + "/" + s(c, "CourseID"));
            }
            default: return null;
        }
    }

    static Object login(Map<String, String> p) {
        String account = p.getOrDefault("PRM1", ""), password = p.getOrDefault("PRM2", "");
        Map<String, Object> u = users.values().stream().filter(x -> s(x, "Account").equals(account)).findFirst().orElse(null);
        if (u == null || !s(u, "Password").equals(password)) throw new Fail("账号或密码错误");
        if (!s(u, "UnionID").equals(p.get("UnionId"))) throw new Fail("该账号不属于所选地区");
        return ok("登录成功", m("S_ID", s(u, "S_ID"), "UserName", s(u, "UserName"), "IsExamTest", s(u, "IsExamTest"),
                "IsLessonTest", s(u, "IsLessonTest"), "ExamTestType", s(u, "ExamTestType")));
    }

    static Object yearCourses(Map<String, String> p) {
        Map<String, Object> u = user(p);
        if (!s(u, "UnionID").equals(p.get("UnionID"))) throw new Fail("该账号不属于所选地区");
        List<Object> rows = new ArrayList<>();
        int start = Integer.MAX_VALUE;
        for (Object yearNum : list(u, "Years")) {
            Map<String, Object> y = year(u, p.get("UnionID"), yearNum.toString());
            rows.add(m("PassNum", yearPass(u, y) == null ? 0 : 1, "YearCourseId", y.get("YearCourseId"),
                    "YearName", s(y, "YearName"), "YearNum", s(y, "YearNum")));
            start = Math.min(start, Integer.parseInt(yearNum.toString()));
        }
        return ok("获取成功", m("StartYearNum", start, "CourseYear", rows));
    }

    static Object courseList(Map<String, String> p) {
        Map<String, Object> u = user(p), y = year(u, p.get("UnionID"), p.get("YearNum"));
        List<Object> types = new ArrayList<>();
        boolean allDone = true;
        for (Object t : list(y, "CourseTypes")) {
            List<Object> rows = new ArrayList<>();
            for (Object c : list(t, "Courses")) {
                rows.add(m("CourseID", obj(c).get("CourseID"), "C_Name", base64(s(c, "C_Name")),
                        "LScore", fmt(earned(u, obj(c))), "Score", fmt(total(obj(c)))));
                allDone &= done(u, obj(c));
            }
            types.add(m("CourseTypeName", s(t, "CourseTypeName"), "CourseList", rows));
        }
        String pass = yearPass(u, y);
        return ok("获取成功", m("CourseTypeList", types, "YearInfo", base64(s(y, "YearInfo")), "CanTest", allDone ? 1 : 0,
                "CyearCompleted", pass == null ? 0 : 1, "PassScore", pass == null ? "0" : pass));
    }

    static Object chapterList(Map<String, String> p) {
        Map<String, Object> u = user(p), c = course(u, p.get("CourseID"));
        List<Object> rows = new ArrayList<>();
        for (Object l : list(c, "Chapters")) {
            Map<String, Object> paper = obj(obj(l).get("Paper"));
            rows.add(m("L_ID", obj(l).get("L_ID"), "L_Name", s(l, "L_Name"), "L_Count", s(l, "L_Count"),
                    "L_Result", credited(u).containsKey(s(l, "L_ID")) ? 1 : 0, "Video_Path", s(l, "Video_Path"),
                    "Auto_Path", s(l, "Auto_Path"), "LectureNotes", s(l, "LectureNotes"),
                    "ChapterPapter", m("CPState", paper == null ? "0" : "1", "CpaperName", paper == null ? "" : s(paper, "PaperName"),
                            "CpaperQuestionList", groups(paper, true))));
        }
        Integer score = courseScores.get(s(u, "S_ID") + "/" + s(c, "CourseID"));
        return ok("获取成功", m("CourseName", s(c, "CourseName"), "CourseSumScore", fmt(total(c)), "CourseTeacher", s(c, "CourseTeacher"),
                "CourseLssonScore", fmt(earned(u, c)), "CourseExameScore", score == null ? "" : score.toString(),
                "PeriodOfStudy", s(yearOfCourse.get(s(c, "CourseID")), "PeriodOfStudy"), "CanTest", done(u, c) ? 1 : 0,
                "CourseChapterList", rows));
    }

    static Object insertResult(Map<String, String> p) {
        Map<String, Object> u = user(p);
        String id = p.getOrDefault("L_ID", "");
        if (!chapters.containsKey(id)) throw new Fail("章节不存在");
        course(u, s(courseOfChapter.get(id), "CourseID"));
        if ("1".equals(p.get("Result"))) {
            String end = p.getOrDefault("EndTime", "");
            credited(u).remove(id);
            credited(u).put(id, end.isEmpty() ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) : end);
            results.computeIfAbsent(s(u, "S_ID"), k -> new ArrayList<>()).add(new String[]{id, credited(u).get(id)});
        }
        return ok("学习记录已保存", null);
    }

    static Object records(Map<String, String> p) {
        Map<String, Object> u = user(p), y = year(u, p.get("UnionID"), p.get("YearNum"));
        int page = Integer.parseInt(p.get("PageIndex")), size = Integer.parseInt(p.get("PageSize"));
        List<String[]> done = new ArrayList<>(results.getOrDefault(s(u, "S_ID"), List.of()));
        Collections.reverse(done);
        List<Object> rows = new ArrayList<>();
        for (String[] r : done) {
            Map<String, Object> c = courseOfChapter.get(r[0]), l = chapters.get(r[0]);
            if (yearOfCourse.get(s(c, "CourseID")) == y)
                rows.add(m("CourseName", s(c, "CourseName"), "L_Name", s(l, "L_Name"), "L_Count", s(l, "L_Count"), "EndTime", r[1]));
        }
        int from = (page - 1) * size;
        if (from >= rows.size()) throw new Fail(page == 1 ? "暂无学习记录" : "没有更多数据");
        return ok("获取成功", rows.subList(from, Math.min(rows.size(), from + size)));
    }

    static Object info(Map<String, String> p) {
        Map<String, Object> u = user(p), y = year(u, p.get("UnionID"), p.get("YearNum"));
        return ok("获取成功", m("IdCard", s(u, "IdCard"), "S_LearningState", yearPass(u, y) == null ? 0 : 1, "S_Pic", "",
                "UserID", Long.parseLong(s(u, "S_ID")), "UserName", s(u, "UserName")));
    }

    static Object version(Map<String, String> p) {
        Map<String, Object> v = obj(data.get("Version"));
        boolean newer = Integer.parseInt(p.getOrDefault("VersionCode", "0")) < ((Number) v.get("VersionCode")).intValue();
        return ok(newer ? "发现新版本" : "已是最新版本", v);
    }

    static Map<String, Object> instructions(Map<String, Object> u, Map<String, Object> owner, String none) {
        Map<String, Object> paper = obj(owner.get("Paper"));
        if (paper == null) throw new Fail(none);
        Map<String, Object> reply = ok("获取成功", base64(s(paper, "Instructions")));
        reply.put("UserName", s(u, "UserName"));
        reply.put("IdCard", s(u, "IdCard"));
        return reply;
    }

    static Object paper(Map<String, Object> u, Map<String, Object> owner, String none) {
        Map<String, Object> paper = obj(owner.get("Paper"));
        if (paper == null) throw new Fail(none);
        return ok("获取成功", m("PaperName", s(paper, "PaperName"), "UserName", s(u, "UserName"), "IdCard", s(u, "IdCard"),
                "TestTime", s(paper, "TestTime"), "PaperQuestionList", groups(paper, false)));
    }

    static Object grade(Map<String, Object> paper, List<Object> answers, Map<String, Integer> best, String key) {
        if (paper == null) throw new Fail("试卷不存在");
        Map<String, String> given = new HashMap<>();
        for (Object a : answers) given.put(s(a, "questionId"), sorted(s(a, "submitOptions")));
        int score = 0;
        for (Object g : list(paper, "Groups"))
            for (Object q : list(g, "Questions"))
                if (sorted(s(q, "Answer")).equals(given.get(s(q, "SubjectID")))) score += ((Number) obj(g).get("Score")).intValue();
        boolean pass = score >= ((Number) paper.get("PassScore")).intValue();
        if (pass && score > best.getOrDefault(key, -1)) best.put(key, score);
        return ok(pass ? "交卷成功，考试通过" : "交卷成功，考试未通过",
                List.of(m("TestScore", String.valueOf(score), "Result", pass ? "1" : "0")));
    }

    // Question groups as the app reads them; option letters A, B, ... follow the option order.
    static List<Object> groups(Map<String, Object> paper, boolean withAnswers) {
        List<Object> out = new ArrayList<>();
        for (Object g : paper == null ? List.of() : list(paper, "Groups")) {
            List<Object> questions = new ArrayList<>();
            for (Object q : list(g, "Questions")) {
                List<Object> options = new ArrayList<>(), values = list(q, "Options");
                for (int i = 0; i < values.size(); i++) options.add(m("OptionsName", String.valueOf((char) ('A' + i)), "OptionsValue", values.get(i)));
                Map<String, Object> row = m("SubjectID", obj(q).get("SubjectID"), "TopicType", s(g, "TopicType"),
                        "SubjectTitle", s(q, "SubjectTitle"), "OptionSelectionList", options);
                if (withAnswers) row.put("Answer", s(q, "Answer"));
                questions.add(row);
            }
            out.add(m("TopicType", s(g, "TopicType"), "TopicIntroduction", s(g, "TopicIntroduction"), "QuestionsList", questions));
        }
        return out;
    }

    static Map<String, Object> user(Map<String, String> p) { return user(p.get("UserID")); }

    static Map<String, Object> user(String id) {
        Map<String, Object> u = users.get(id);
        if (u == null) throw new Fail("用户不存在");
        return u;
    }

    static Map<String, Object> year(Map<String, Object> u, String unionId, String yearNum) {
        Map<String, Object> y = yearsByKey.get(unionId + "/" + yearNum);
        if (y == null || !s(u, "UnionID").equals(unionId) || !list(u, "Years").contains(yearNum)) throw new Fail("没有找到您" + yearNum + "年度的课程");
        return y;
    }

    static Map<String, Object> course(Map<String, Object> u, String courseId) {
        Map<String, Object> c = courses.get(courseId), y = yearOfCourse.get(courseId);
        if (c == null || !s(u, "UnionID").equals(s(y, "UnionID")) || !list(u, "Years").contains(s(y, "YearNum"))) throw new Fail("课程不存在");
        return c;
    }

    static List<Map<String, Object>> coursesOf(Map<String, Object> y) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object t : list(y, "CourseTypes")) for (Object c : list(t, "Courses")) out.add(obj(c));
        return out;
    }

    static LinkedHashMap<String, String> credited(Map<String, Object> u) {
        return credits.computeIfAbsent(s(u, "S_ID"), k -> new LinkedHashMap<>());
    }

    static double total(Map<String, Object> c) {
        double sum = 0;
        for (Object l : list(c, "Chapters")) sum += Double.parseDouble(s(l, "L_Count"));
        return sum;
    }

    static double earned(Map<String, Object> u, Map<String, Object> c) {
        double sum = 0;
        for (Object l : list(c, "Chapters")) if (credited(u).containsKey(s(l, "L_ID"))) sum += Double.parseDouble(s(l, "L_Count"));
        return sum;
    }

    static boolean done(Map<String, Object> u, Map<String, Object> c) {
        for (Object l : list(c, "Chapters")) if (!credited(u).containsKey(s(l, "L_ID"))) return false;
        return true;
    }

    // The year's pass score: a passed year exam; for users without the year exam, "0" once every course is done
    // (and, for course-exam users, every course exam passed); null while not passed.
    static String yearPass(Map<String, Object> u, Map<String, Object> y) {
        Integer score = yearScores.get(s(u, "S_ID") + "/" + s(y, "YearCourseId"));
        if (score != null) return score.toString();
        if (s(u, "IsExamTest").equals("1") && s(u, "ExamTestType").equals("1")) return null;
        for (Map<String, Object> c : coursesOf(y))
            if (!done(u, c) || s(u, "IsExamTest").equals("1") && !courseScores.containsKey(s(u, "S_ID") + "/" + s(c, "CourseID"))) return null;
        return "0";
    }

    static void sendFile(HttpExchange ex, String path) throws IOException {
        if (!files.contains(path)) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            return;
        }
        byte[] body = fileContent(path);
        String ext = path.substring(path.lastIndexOf('.') + 1);
        ex.getResponseHeaders().set("Content-Type", Map.of("mp4", "video/mp4", "mp3", "audio/mpeg", "html", "text/html;charset=utf-8",
                "png", "image/png", "apk", "application/vnd.android.package-archive").getOrDefault(ext, "application/octet-stream"));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int from = 0, status = 200;
        Matcher range = Pattern.compile("bytes=(\\d+)-").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (range.find() && Long.parseLong(range.group(1)) < body.length) {
            from = Integer.parseInt(range.group(1));
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        ex.sendResponseHeaders(status, body.length - from);
        // Large files go out in 64 KB steps with a short pause, so a download lasts a few seconds and shows progress.
        try (OutputStream out = ex.getResponseBody()) {
            for (int i = from; i < body.length; i += 65536) {
                out.write(body, i, Math.min(65536, body.length - i));
                if (body.length > 1 << 20) Thread.sleep(60);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static synchronized byte[] fileContent(String path) throws IOException {
        byte[] b = fileBytes.get(path);
        if (b != null) return b;
        if (path.endsWith(".html")) {
            Map<String, Object> l = notes.get(path);
            b = ("<html><head><meta charset=\"utf-8\"><title>" + s(l, "L_Name") + "</title></head><body><h3>" + s(l, "L_Name")
                    + "</h3>" + s(l, "Notes") + "</body></html>").getBytes(UTF_8);
        } else if (path.endsWith(".png")) {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, 0x2E7D32);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            b = out.toByteArray();
        } else if (path.endsWith(".mp3")) {
            b = new byte[6000 * 417]; // 6000 silent MPEG-1 Layer III frames, 128 kbit/s, 44.1 kHz, mono (about 2.5 MB, 157 s)
            for (int i = 0; i < b.length; i += 417) System.arraycopy(new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC0}, 0, b, i, 4);
        } else if (path.endsWith(".mp4")) {
            b = new byte[3 << 20]; // an ftyp box and a free box filling the rest
            int free = b.length - 24;
            System.arraycopy(("\0\0\0\u0018ftypisom\0\0\u0002\0isommp41" + (char) (free >>> 24) + (char) (free >> 16 & 255)
                    + (char) (free >> 8 & 255) + (char) (free & 255) + "free").getBytes(ISO_8859_1), 0, b, 0, 32);
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.setLevel(0);
                zip.putNextEntry(new ZipEntry("assets/update.bin"));
                zip.write(new byte[2 << 20]);
            }
            b = out.toByteArray();
        }
        fileBytes.put(path, b);
        return b;
    }

    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        urlEncoded(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : body.split(Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
                if (name.find()) p.put(utf8(name.group(1)), utf8(part.substring(head + 4, part.length() - 2)));
            }
        } else if (type.contains("json")) {
            p.putAll(strings(new Json(utf8(body)).value()));
        } else {
            urlEncoded(body, p);
        }
        return p;
    }

    static void urlEncoded(String text, Map<String, String> p) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    static Map<String, Object> ok(String msg, Object data) { return m("Code", "0", "Msg", msg, "Data", data); }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object o) { return (Map<String, Object>) o; }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o, String key) {
        Object v = obj(o).get(key);
        return v == null ? new ArrayList<>() : (List<Object>) v;
    }

    static String s(Object o, String key) {
        Object v = obj(o).get(key);
        return v == null ? "" : v.toString();
    }

    static Map<String, String> strings(Object o) {
        Map<String, String> out = new HashMap<>();
        obj(o).forEach((k, v) -> out.put(k, v == null ? "" : v instanceof String ? (String) v : json(v)));
        return out;
    }

    static String utf8(String latin1) { return new String(latin1.getBytes(ISO_8859_1), UTF_8); }

    static String base64(String html) { return Base64.getEncoder().encodeToString(html.getBytes(UTF_8)); }

    static String fmt(double d) { return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d); }

    static String sorted(String letters) {
        char[] c = letters.toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    static void write(StringBuilder b, Object o) {
        if (o instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(sep);
                write(b, e.getKey().toString());
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append(sep.equals("{") ? "{}" : "}");
        } else if (o instanceof List) {
            String sep = "[";
            for (Object v : (List<?>) o) {
                b.append(sep);
                write(b, v);
                sep = ",";
            }
            b.append(sep.equals("[") ? "[]" : "]");
        } else if (o instanceof String) {
            b.append('"');
            for (char c : ((String) o).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c == '\n') b.append("\\n");
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else {
            b.append(o); // numbers, booleans, null
        }
    }

    // A small JSON reader: objects become LinkedHashMaps, arrays ArrayLists, whole numbers Longs.
    static class Json {
        final String s;
        int i;

        Json(String s) { this.s = s; }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') { i++; return map; }
                do {
                    skip();
                    String key = (String) value();
                    skip();
                    i++; // ':'
                    map.put(key, value());
                    skip();
                } while (s.charAt(i++) == ',');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') { i++; return list; }
                do {
                    list.add(value());
                    skip();
                } while (s.charAt(i++) == ',');
                return list;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                i++;
                while ((c = s.charAt(i++)) != '"') {
                    if (c == '\\') {
                        c = s.charAt(i++);
                        if (c == 'u') { c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; }
                        else if ("bfnrt".indexOf(c) >= 0) c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                    }
                    b.append(c);
                }
                return b.toString();
            }
            for (String word : new String[]{"true", "false", "null"})
                if (s.startsWith(word, i)) { i += word.length(); return word.equals("null") ? null : Boolean.valueOf(word); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }
}
