// Stand-in of the central server and the update server, used by tests and by the demo run on
// 127.0.0.1 only (the real servers cannot be reached here); not part of the app.
package br.com.brasavan.gravador.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class CentralServer {

    static class User { String username, password, nome, matricula, email; }

    static class Candidate {
        long id;
        String matricula, nome, codigoSetor, nomeSetor, turno, funcaoCodigo, funcaoNome, sexo, epc;
    }

    record Hist(String epc, String tid) { }

    static class Colab {
        long id;
        String matricula, nome, codigoSetor, setorNome, funcaoNome, turnoNome, epc, notas;
        boolean ativo = true;
        List<Hist> historico = new ArrayList<>();
    }

    static class App { String appKey, versionName, changelog, apkFile; int versionCode; boolean obrigatoria; }

    static class Data {
        List<User> users;
        List<Candidate> candidates;
        List<Colab> colaboradores;
        List<String> revokedDeviceIds;
        int qtdeTagsEsperadas;
        App app;
    }

    /** Any of the JSON request bodies. */
    static class Req { String username, password, epc; Long colaboradorId; List<String> tids; }

    private record Reply(int status, String type, byte[] body) { }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Data data;
    private final Path baseDir;
    private final Set<String> tokens = new HashSet<>();
    private final Map<Long, byte[]> fotos = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "central-stub");
        t.setDaemon(true);
        return t;
    });

    private CentralServer(int port, Path dataFile) throws IOException {
        data = gson.fromJson(Files.readString(dataFile, UTF_8), Data.class);
        baseDir = dataFile.toAbsolutePath().getParent();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        // From a daemon thread, so the dispatcher thread is a daemon too and the JVM can exit.
        CompletableFuture.runAsync(server::start, executor).join();
    }

    public static CentralServer start(int port, Path dataFile) {
        try {
            return new CentralServer(port, dataFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized void revoke(String deviceId) { data.revokedDeviceIds.add(deviceId); }

    public synchronized void setLatestVersionCode(int versionCode) { data.app.versionCode = versionCode; }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path file = Path.of(args.length > 1 ? args[1] : "stubs/server/central-data.json");
        System.out.println(start(port, file).url());
        new CountDownLatch(1).await();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Reply r;
            try {
                r = route(ex, body);
            } catch (RuntimeException e) {
                r = json(400, Map.of("mensagem", "Requisição inválida"));
            }
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, r.body.length);
            ex.getResponseBody().write(r.body);
        } finally {
            ex.close();
        }
    }

    private synchronized Reply route(HttpExchange ex, byte[] body) {
        var h = ex.getRequestHeaders();
        if (data.revokedDeviceIds.contains(h.getFirst("X-Device-Id"))) {
            return json(403, Map.of("erro", "DEVICE_REVOKED", "mensagem", "Aparelho descredenciado"));
        }
        List<String> p = new ArrayList<>();
        for (String s : ex.getRequestURI().getRawPath().split("/")) {
            if (!s.isEmpty()) p.add(URLDecoder.decode(s.replace("+", "%2B"), UTF_8));
        }
        Map<String, String> q = new HashMap<>();
        String rawQuery = ex.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        String busca = q.getOrDefault("busca", "").trim().toLowerCase(Locale.ROOT);
        boolean get = ex.getRequestMethod().equals("GET"), post = ex.getRequestMethod().equals("POST");
        int n = p.size();
        if (n < 2 || !p.get(0).equals("api")) return notFound();
        String area = p.get(1), id = n > 2 ? p.get(2) : "", last = p.get(n - 1);

        App app = data.app;
        if (area.equals("app")) {
            if (!id.equals(app.appKey) || !get) return notFound();
            if (n == 5 && p.get(3).equals("version") && last.equals("latest")) {
                return json(200, obj("versionCode", app.versionCode, "versionName", app.versionName,
                        "apkUrl", url() + "api/app/" + id + "/apk", "changelog", app.changelog,
                        "obrigatoria", app.obrigatoria));
            }
            if (n != 4 || !last.equals("apk")) return notFound();
            try {
                return new Reply(200, "application/vnd.android.package-archive",
                        Files.readAllBytes(baseDir.resolve(app.apkFile)));
            } catch (IOException e) {
                return notFound();
            }
        }

        if (area.equals("auth") && n == 3 && post && last.equals("login-credentials")) {
            Req b = req(body);
            for (User u : data.users) {
                if (u.username.equals(b.username) && u.password.equals(b.password)) {
                    String jwt = UUID.randomUUID().toString().replace("-", "");
                    tokens.add(jwt);
                    return json(200, obj("sucesso", true, "mensagem", "Login efetuado", "jwt", jwt,
                            "usuario", obj("nome", u.nome, "matricula", u.matricula, "email", u.email)));
                }
            }
            return json(200, result(false, "Usuário ou senha inválidos"));
        }

        String auth = h.getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7).trim())) {
            return json(401, Map.of("mensagem", "Não autenticado"));
        }
        if (area.equals("config") && n == 2 && get) {
            return json(200, Map.of("qtdeTagsEsperadas", data.qtdeTagsEsperadas));
        }
        if (area.equals("license") && n == 3 && get && last.equals("me")) {
            return json(403, Map.of("mensagem", "Nenhuma licença ativa para este aparelho"));
        }
        if (area.equals("candidatos") && n == 2 && get) {
            return page(q, data.candidates.stream()
                    .filter(c -> has(c.matricula, busca) || has(c.nome, busca)).toList());
        }
        if (area.equals("candidatos") && n == 4 && post && last.equals("promover")) {
            return promover(id, req(body));
        }
        if (area.equals("gravacao") && n == 2 && post) {
            Req b = req(body);
            Colab c = b.colaboradorId == null ? null : byId(b.colaboradorId);
            if (c == null) {
                return json(200, obj("sucesso", false, "mensagem", "Colaborador não encontrado",
                        "tagsGravadas", 0));
            }
            for (String t : b.tids) c.historico.add(new Hist(c.epc, t));
            return json(200, obj("sucesso", true, "mensagem", "Gravação registrada: " + b.tids.size() + " tag(s)",
                    "tagsGravadas", b.tids.size()));
        }
        if (!area.equals("colaboradores")) return notFound();
        if (n == 2 && get) {
            return page(q, data.colaboradores.stream()
                    .filter(c -> has(c.matricula, busca) || has(c.nome, busca)).map(this::dto).toList());
        }
        if (n == 4 && get && id.equals("epc")) {
            for (Colab c : data.colaboradores) {
                if (last.equalsIgnoreCase(c.epc)) return json(200, dto(c));
            }
            return notFound();
        }
        Colab c = id.matches("\\d{1,18}") ? byId(Long.parseLong(id)) : null;
        if (n == 3 && get) return c == null ? notFound() : json(200, detalhe(c));
        if (n != 4 || !last.equals("foto")) return notFound();
        if (get) {
            byte[] foto = c == null ? null : fotos.get(c.id);
            return foto == null ? notFound() : new Reply(200, "image/jpeg", foto);
        }
        if (!post) return notFound();
        if (c == null) return json(404, result(false, "Colaborador não encontrado"));
        byte[] foto = firstPart(h.getFirst("Content-Type"), body);
        if (foto == null || foto.length == 0) return json(400, result(false, "Nenhum arquivo de foto enviado"));
        fotos.put(c.id, foto);
        return json(200, obj("sucesso", true, "mensagem", "Foto atualizada", "fotoUrl", fotoUrl(c)));
    }

    private Reply promover(String matricula, Req b) {
        Candidate cand = data.candidates.stream().filter(x -> x.matricula.equals(matricula))
                .findAny().orElse(null);
        if (cand == null) return json(404, result(false, "Candidato não encontrado"));
        if (b.epc == null || b.epc.isBlank()) return json(200, result(false, "EPC não informado"));
        if (!b.epc.trim().equalsIgnoreCase(cand.epc)) {
            return json(200, result(false, "EPC diferente do previsto para o candidato"));
        }
        if (b.tids.isEmpty()) return json(200, result(false, "Nenhum TID informado"));
        Colab c = null;
        long maxId = 0;
        for (Colab x : data.colaboradores) {
            if (x.matricula.equals(cand.matricula)) c = x;
            maxId = Math.max(maxId, x.id);
        }
        if (c == null) {
            c = new Colab();
            c.id = maxId + 1;
            data.colaboradores.add(c);
        }
        c.matricula = cand.matricula;
        c.nome = cand.nome;
        c.codigoSetor = cand.codigoSetor;
        c.setorNome = cand.nomeSetor;
        c.funcaoNome = cand.funcaoNome;
        c.turnoNome = cand.turno;
        c.epc = cand.epc;
        c.ativo = true;
        for (String t : b.tids) c.historico.add(new Hist(c.epc, t));
        return json(200, result(true, "Gravação registrada: " + b.tids.size() + " tag(s)"));
    }

    private Object dto(Colab c) {
        return obj("id", c.id, "matricula", c.matricula, "nome", c.nome, "codigoSetor", c.codigoSetor,
                "setorNome", c.setorNome, "funcaoNome", c.funcaoNome, "turnoNome", c.turnoNome, "epc", c.epc);
    }

    private Object detalhe(Colab c) {
        List<Hist> recentes = new ArrayList<>();
        for (int i = c.historico.size() - 1; i >= 0 && recentes.size() < 10; i--) recentes.add(c.historico.get(i));
        return obj("id", c.id, "matricula", c.matricula, "nome", c.nome, "setorNome", c.setorNome,
                "funcaoNome", c.funcaoNome, "turnoNome", c.turnoNome, "ativo", c.ativo, "naoMonitorado", false,
                "emObservacao", false, "notas", c.notas, "fotoUrl", fotos.containsKey(c.id) ? fotoUrl(c) : null,
                "historicoRecente", recentes);
    }

    private String fotoUrl(Colab c) { return url() + "api/colaboradores/" + c.id + "/foto"; }

    private Colab byId(long id) {
        return data.colaboradores.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    private static boolean has(String field, String busca) {
        return field != null && field.toLowerCase(Locale.ROOT).contains(busca);
    }

    private Reply page(Map<String, String> q, List<?> all) {
        String raw = q.getOrDefault("pagina", "0").trim();
        int pagina = raw.matches("\\d{1,6}") ? Integer.parseInt(raw) : 0;
        int from = Math.min(all.size(), pagina * 20);
        return json(200, obj("content", all.subList(from, Math.min(all.size(), from + 20)),
                "pagina", pagina, "total", all.size()));
    }

    /** Body bytes of the first part of a multipart/form-data body, or null. */
    private static byte[] firstPart(String contentType, byte[] body) {
        int i = contentType == null ? -1 : contentType.toLowerCase(Locale.ROOT).indexOf("boundary=");
        if (i < 0) return null;
        String boundary = "--" + contentType.substring(i + 9).split(";")[0].trim().replace("\"", "");
        String s = new String(body, ISO_8859_1); // one char per byte, so indexes are byte offsets
        int start = s.indexOf(boundary);
        int from = start < 0 ? -1 : s.indexOf("\r\n\r\n", start);
        int to = from < 0 ? -1 : s.indexOf("\r\n" + boundary, from + 4);
        return to < 0 ? null : Arrays.copyOfRange(body, from + 4, to);
    }

    /** JSON request body; tids without nulls or blanks, never null. */
    private Req req(byte[] body) {
        Req b = null;
        try {
            b = gson.fromJson(new String(body, UTF_8), Req.class);
        } catch (RuntimeException e) {
            // malformed body: treated as empty
        }
        b = b == null ? new Req() : b;
        b.tids = b.tids == null ? List.of() : b.tids.stream().filter(t -> t != null && !t.isBlank()).toList();
        return b;
    }

    private static Map<String, Object> result(boolean sucesso, String mensagem) {
        return obj("sucesso", sucesso, "mensagem", mensagem);
    }

    /** Ordered JSON object from key/value pairs; null values are kept. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private Reply notFound() { return json(404, Map.of("mensagem", "Não encontrado")); }

    private Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(UTF_8));
    }
}
