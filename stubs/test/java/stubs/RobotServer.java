/*
 * Checks the frame (version byte 1 and a length that matches), ungzips the package and resolves
 * the head's ticket to an openid; every body is answered only when that works, otherwise the reply
 * head carries ERR_TICKET and no bodies. An InitReq issues a certificate, the MD5 of
 * gameId|openId|roleId, and every later request except FilterReq needs it in a public certificate
 * field.
 */
package stubs;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.grobot.common.FuncUtils;
import com.tencent.grobot.presenter.jce.*;
import com.tencent.grobot.presenter.transport.JceUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the chat robot's server, plain http on a loopback port. Reads the "XIAOYUE" frame,
 * the gzipped package and the head's ticket (MSDK, or iTOP signed with the game's key; else iRet
 * 1002), then answers each request, told apart by the struct its bytes decode as, from its
 * content. Requests without an issued certificate get 1001 in their body.
 */
public final class RobotServer {
    public static final int ERR_CERTIFICATE = 1001;
    public static final int ERR_TICKET = 1002;
    private static final byte[] FLAG = "XIAOYUE".getBytes(StandardCharsets.UTF_8);
    private static final String BANNED = "damn";

    private final HttpServer server;
    private final String sigKey;
    /** certificate to {gameId, source, openId} */
    private final Map<String, String[]> issued = new ConcurrentHashMap<>();
    private final Set<String> giftsObtained = ConcurrentHashMap.newKeySet();
    /** Reports received, as "moduleId/clickId:content". */
    public final List<String> logs = new CopyOnWriteArrayList<>();

    public RobotServer(String sigKey) throws IOException {
        this.sigKey = sigKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/robot", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/robot";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] in = exchange.getRequestBody().readAllBytes();
        // The header is the flag bytes, a version byte and a four-byte big-endian length, which
        // must equal the byte count after the header.
        int head = FLAG.length + 5;
        byte[] out;
        if (in.length < head || !Arrays.equals(Arrays.copyOf(in, FLAG.length), FLAG) || in[FLAG.length] != 1
                || ByteBuffer.wrap(in, FLAG.length + 1, 4).getInt() != in.length - head) {
            out = "bad frame".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(400, out.length);
        } else {
            byte[] pkg = answer(read(Arrays.copyOfRange(in, head, in.length), new PkgReq()));
            out = ByteBuffer.allocate(head + pkg.length).put(FLAG).put((byte) 1).putInt(pkg.length).put(pkg).array();
            exchange.sendResponseHeaders(200, out.length);
        }
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private byte[] answer(PkgReq pkg) throws IOException {
        PkgReqBody body = read(new GZIPInputStream(new ByteArrayInputStream(pkg.reqEncData)).readAllBytes(), new PkgReqBody());
        String openId = openId(body.head.ticket);
        ArrayList<RspBody> bodies = new ArrayList<>();
        for (ReqBody req : body.body) {
            if (openId != null) {
                bodies.add(business(req.businessReqBody, openId));
            }
        }
        String guid = body.head.guid == null || body.head.guid.isEmpty() ? UUID.randomUUID().toString() : body.head.guid;
        RspHead head = new RspHead(body.head.seq, openId == null ? ERR_TICKET : 0, guid);
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(zipped)) {
            zip.write(JceUtils.jceObj2Bytes(new PkgRspBody(head, bodies)));
        }
        PkgRspHead pkgHead = new PkgRspHead(pkg.pkgReqHead.seq, pkg.pkgReqHead.compressType, "", pkg.pkgReqHead.checkSum);
        return JceUtils.jceObj2Bytes(new PkgRsp(pkgHead, zipped.toByteArray()));
    }

    /** The player's openid from a valid ticket, or null. */
    private String openId(Ticket ticket) {
        if (ticket.loginType == 13) {
            MsdkBackstageTicket msdk = read(ticket.ticket, new MsdkBackstageTicket());
            return msdk == null || msdk.openid.isEmpty() || msdk.accesstoken.isEmpty() ? null : msdk.openid;
        }
        ITopTicket itop = read(ticket.ticket, new ITopTicket());
        if (itop == null) {
            return null;
        }
        String signed = "/v2/auth/verify_login?channelid=" + itop.channelId + "&gameid=" + itop.itopGamId + "&os=" + itop.os
                + "&source=" + itop.source + "&ts=" + itop.timestamp + "{\"openid\":\"" + itop.openId + "\",\"token\":\""
                + itop.token + "\"}" + sigKey;
        return FuncUtils.getStringMD5(signed).equals(itop.sig) ? itop.openId : null;
    }

    private RspBody business(byte[] data, String openId) {
        JceStruct req = null;
        // The first struct that reads without a RuntimeException is taken, so this order decides
        // how bytes that fit several types are read; bytes no type reads leave req null and end at
        // the certificate check with ERR_CERTIFICATE.
        for (JceStruct type : new JceStruct[]{new GiftRequest(), new InitReq(), new LikesReq(), new AskReq(), new LogReq(), new FilterReq()}) {
            if ((req = read(data, type)) != null) {
                break;
            }
        }
        int now = (int) (System.currentTimeMillis() / 1000);
        if (req instanceof InitReq) {
            InitReq init = (InitReq) req;
            String certificate = FuncUtils.getStringMD5(init.gameId + "|" + openId + "|" + init.roleId);
            issued.put(certificate, new String[]{init.gameId, init.source, openId});
            OptionItem faq = new OptionItem(init.gameId + "-faq", "FAQ of " + init.gameId, (byte) 0);
            return ok(new InitRes(init.gameId, init.source, certificate, openId, "0", "0",
                    texts("Hello " + openId + ", welcome to " + init.gameId), list(faq), (byte) 0, now));
        }
        if (req instanceof FilterReq) {
            String text = ((FilterReq) req).text;
            String masked = text.replace(BANNED, "*".repeat(BANNED.length()));
            boolean dirty = !masked.equals(text);
            return ok(new FilterRes(masked, dirty ? "Please mind your words" : "", dirty ? 1f : 0f));
        }
        String[] session;
        try {
            session = issued.get((String) req.getClass().getField("certificate").get(req));
        } catch (ReflectiveOperationException | NullPointerException e) {
            session = null;
        }
        if (session == null) {
            return new RspBody(0, ERR_CERTIFICATE, "invalid certificate", null);
        }
        if (req instanceof AskReq) {
            AskReq ask = (AskReq) req;
            String questionId = ask.questionId == null || ask.questionId.isEmpty() ? "q-" + FuncUtils.getStringMD5(ask.question) : ask.questionId;
            return ok(new AskRes(session[0], session[1], session[2], questionId, "a-" + questionId,
                    texts("You asked: " + ask.question), new ArrayList<OptionItem>(), true, now));
        }
        if (req instanceof LikesReq) {
            LikesReq like = (LikesReq) req;
            String text = like.isLike == 1 ? "Thanks for liking answer " + like.answerId : "Sorry answer " + like.answerId + " did not help";
            return ok(new LikesRes(texts(text), new ArrayList<OptionItem>(), now));
        }
        if (req instanceof LogReq) {
            for (LogParams log : ((LogReq) req).log) {
                logs.add(log.moduleId + "/" + log.clickId + ":" + log.content);
            }
            return ok(new LogRes(String.valueOf(((LogReq) req).log.size())));
        }
        GiftRequest gift = (GiftRequest) req;
        // add is true only the first time for a user, amsId and groupId, so a repeated request
        // gets code 1.
        boolean first = giftsObtained.add(session[2] + "|" + gift.amsId + "|" + gift.groupId);
        return ok(first ? new GiftResponse(0, "success") : new GiftResponse(1, "already obtained"));
    }

    private static ArrayList<AnswerItem> texts(String text) {
        AnswerComponent component = new AnswerComponent();
        component.text = text;
        return list(new AnswerItem((byte) 1, list(component)));
    }

    private static <T> ArrayList<T> list(T element) {
        return new ArrayList<>(Collections.singletonList(element));
    }

    private static RspBody ok(JceStruct rsp) {
        return new RspBody(0, 0, "", JceUtils.jceObj2Bytes(rsp));
    }

    /** The struct read from data, or null when data does not hold one. */
    private static <T extends JceStruct> T read(byte[] data, T struct) {
        try {
            JceInputStream in = new JceInputStream(data);
            in.setServerEncoding("utf-8");
            struct.readFrom(in);
            return struct;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
