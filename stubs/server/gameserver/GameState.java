/*
 * Stand-in for the game server: not the real server, which is not rebuilt here. It keeps the
 * whole game in memory, seeded from stubs/server/data, and works out every reply from the request
 * and that state. GameServer puts it on HTTP.
 */
package gameserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jalsarel.webserverar.matchgroup.ActivityEvent;
import com.jalsarel.webserverar.matchgroup.MatchGroup;
import com.jalsarel.webserverar.model.AdviseInfo;
import com.jalsarel.webserverar.model.LeaderBoard;
import com.jalsarel.webserverar.model.MatchEnroll;
import com.jalsarel.webserverar.model.MatchStat;
import com.jalsarel.webserverar.model.MissionAuth;
import com.jalsarel.webserverar.model.MissionInfo;
import com.jalsarel.webserverar.model.MissionRecord;
import com.jalsarel.webserverar.model.TaskInfo;
import com.jalsarel.webserverar.model.TaskRecord;
import com.jalsarel.webserverar.model.UserInfo;
import com.jalsarel.webserverar.types.ActivityEventType;
import com.jalsarel.webserverar.types.GenderType;
import com.jalsarel.webserverar.types.KillBoardRequestType;
import com.jalsarel.webserverar.types.MatchStatStatusType;
import com.jalsarel.webserverar.types.MatchStatType;
import com.jalsarel.webserverar.types.MissionInfoType;
import com.jalsarel.webserverar.types.MissionRecordStatusType;
import com.jalsarel.webserverar.types.UserRoleType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GameState {

    /** Missions per page of getMissionInfo. */
    static final int PAGE_SIZE = 5;
    /** Time a kill adds to the killer's clock. */
    static final long KILL_REWARD_MS = 60000L;
    /** A group member's life, times the group's life param. */
    static final long LIFE_MS = 30 * 60000L;

    /** A reply that carries an error code instead of a result. */
    public static class Refusal extends Exception {
        final String code;

        Refusal(String code) {
            super(code);
            this.code = code;
        }
    }

    static class Player {
        UserInfo user;
        String killCode;
    }

    /** A seeded match, with its times relative to the server's start. */
    static class SeedMatch extends MatchStat {
        int startInHours;
        int hours;
    }

    /** A player in a group of a team match, with the player's board. */
    static class Member {
        String missionId;
        int version;
        String userId;
        String groupId;
        long deadline;
        int score;
        int killed;
        int death;
    }

    static class Seeds {
        List<SeedMatch> matches;
        List<MatchEnroll> enrolls;
        List<Member> members;
        List<MissionAuth> auths;
    }

    static class Occupation {
        String groupId;
        int level;
        String ownerId;
    }

    final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
    private final String serverUrl;
    private final File home;

    private final List<Player> players;
    private final List<MissionInfo> missions;
    private final List<MatchStat> matches = new ArrayList<MatchStat>();
    private final List<MatchEnroll> enrolls;
    private final List<Member> members;
    private final List<MissionAuth> auths;
    private final Map<String, List<TaskInfo>> tasks = new LinkedHashMap<String, List<TaskInfo>>();
    private final Map<String, byte[]> packages = new LinkedHashMap<String, byte[]>();
    private final Map<String, TaskRecord> taskRecords = new LinkedHashMap<String, TaskRecord>();
    private final Map<String, Occupation> occupations = new LinkedHashMap<String, Occupation>();
    private final List<ActivityEvent> events = new ArrayList<ActivityEvent>();
    private final List<AdviseInfo> advices = new ArrayList<AdviseInfo>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();

    /**
     * @param home the stubs/server folder, with data/, packages/ and images/
     * @param serverUrl the address the app reaches this server at, for absolute URLs
     */
    public GameState(File home, String serverUrl) throws IOException {
        this.home = home;
        this.serverUrl = serverUrl;
        players = gson.fromJson(read("data/players.json"), new TypeToken<List<Player>>() { }.getType());
        missions = gson.fromJson(read("data/missions.json"), new TypeToken<List<MissionInfo>>() { }.getType());
        Seeds seeds = gson.fromJson(read("data/matches.json"), Seeds.class);
        long now = System.currentTimeMillis();
        for (SeedMatch seed : seeds.matches) {
            MatchStat match = gson.fromJson(gson.toJson(seed), MatchStat.class);
            match.setMsStartTime(new Date(now + seed.startInHours * 3600000L));
            match.setMsEndTime(new Date(match.getMsStartTime().getTime() + seed.hours * 3600000L));
            match.setMsCreateTime(new Date(now));
            matches.add(match);
        }
        enrolls = seeds.enrolls;
        for (MatchEnroll enroll : enrolls) {
            enroll.setMeEnrollTime(new Date(now));
        }
        members = seeds.members;
        for (Member member : members) {
            member.deadline = deadline(findMatch(member.missionId, member.version), member.groupId, now);
        }
        auths = seeds.auths;
        for (MissionInfo mission : missions) {
            File folder = new File(home, "packages/" + mission.getMiId());
            List<TaskInfo> list = gson.fromJson(new String(Files.readAllBytes(new File(folder, "Treasure.dat").toPath()),
                    StandardCharsets.UTF_8), new TypeToken<List<TaskInfo>>() { }.getType());
            tasks.put(mission.getMiId(), list);
            packages.put(mission.getMiId(), zip(folder));
        }
    }

    private String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(home, path).toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            File[] files = folder.listFiles();
            java.util.Arrays.sort(files);
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    // ---- files the server hands out

    public synchronized byte[] getPackage(String missionId) {
        return packages.get(missionId);
    }

    public synchronized byte[] getFile(String path) throws IOException {
        if (path.startsWith("upload/")) {
            return uploads.get(path);
        }
        File file = new File(home, "images/" + new File(path).getName());
        return path.startsWith("image/") && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    // ---- commands

    /**
     * Runs one command for the caller named by phone and password. Returns the reply's result:
     * an object, or a List for a "lists" reply.
     */
    public synchronized Object run(String command, String phone, String password, Map<String, String> params,
                                   byte[] file) throws Refusal {
        Player caller = null;
        for (Player player : players) {
            if (player.user.getUiPhone().equals(phone) && player.user.getUiPassword().equals(password)) {
                caller = player;
            }
        }
        switch (command) {
            case "login":
                return login(params);
            case "register":
                return register(params);
            case "getMissionInfo":
                return getMissionInfo(params);
            case "getAvailableMatchStat":
                return getAvailableMatchStat(params);
            case "createAdvise":
                return createAdvise(params);
            default:
                if (caller == null) {
                    throw new Refusal("err900001");
                }
                return runAs(caller, command, params, file);
        }
    }

    private Object runAs(Player caller, String command, Map<String, String> params, byte[] file) throws Refusal {
        switch (command) {
            case "updateUserInfo":
                return updateUserInfo(caller, params);
            case "uploadFile":
                return uploadFile(caller, file);
            case "getUserInfo":
                return copy(caller.user, UserInfo.class);
            case "checkMatchEnroll":
                return checkMatchEnroll(caller, params);
            case "getLeaderBoardByMission":
                return getLeaderBoard(params);
            case "updateTaskRecord":
                return updateTaskRecord(caller, params);
            case "getMatchGroup":
                return getMatchGroup(params);
            case "chooseMatchGroup":
                return chooseMatchGroup(caller, params);
            case "getTaskStat":
                return getTaskStat(params);
            case "occupyTask":
                return occupyTask(caller, params);
            case "getKillBoardList":
                return getKillBoardList(caller, params);
            case "killUser":
                return killUser(caller, params);
            case "getActivityEvent":
                return getActivityEvent(params);
            case "getMatchStat":
                return getMatchStat(caller, params);
            case "getMissionAuth":
                return getMissionAuth(caller);
            case "createMatchStat":
                return createMatchStat(caller, params);
            case "matchGoLive":
                return matchGoLive(caller, params);
            case "getMatchEnroll":
                return getMatchEnroll(params);
            case "createMatchEnroll":
                return createMatchEnroll(caller, params);
            default:
                throw new Refusal("unknown command " + command);
        }
    }

    private UserInfo login(Map<String, String> params) throws Refusal {
        UserInfo given = gson.fromJson(params.get("USER_INFO"), UserInfo.class);
        Player player = findPlayer(given.getUiPhone());
        if (player == null) {
            throw new Refusal("err100003");
        }
        if (!player.user.getUiPassword().equals(given.getUiPassword())) {
            throw new Refusal("err100005");
        }
        player.user.setUiLastLoginTime(new Date());
        player.user.setUiPlatForm(given.getUiPlatForm());
        return copy(player.user, UserInfo.class);
    }

    private UserInfo register(Map<String, String> params) throws Refusal {
        UserInfo given = gson.fromJson(params.get("USER_INFO"), UserInfo.class);
        if (findPlayer(given.getUiPhone()) != null) {
            throw new Refusal("err100001");
        }
        Player player = new Player();
        player.user = new UserInfo();
        player.user.setUiPhone(given.getUiPhone());
        player.user.setUiPassword(given.getUiPassword());
        player.user.setUiNickName(given.getUiPhone());
        player.user.setUiGender(GenderType.UNKNOWN);
        player.user.setUiRole(UserRoleType.NormalUser);
        player.user.setUiPlatForm(given.getUiPlatForm());
        player.user.setUiRegisteTime(new Date());
        player.killCode = String.format("%04d", 1000 + players.size());
        players.add(player);
        return copy(player.user, UserInfo.class);
    }

    private UserInfo updateUserInfo(Player caller, Map<String, String> params) throws Refusal {
        UserInfo given = gson.fromJson(params.get("USER_INFO"), UserInfo.class);
        switch (Integer.parseInt(params.get("UPDATE_TYPE"))) {
            case 177:
                Player other = null;
                for (Player player : players) {
                    if (player != caller && player.user.getUiNickName().equals(given.getUiNickName())) {
                        other = player;
                    }
                }
                if (other != null) {
                    throw new Refusal("err100004");
                }
                caller.user.setUiNickName(given.getUiNickName());
                break;
            case 178:
                caller.user.setUiGender(given.getUiGender());
                break;
            case 179:
                caller.user.setUiMail(given.getUiMail());
                break;
            case 180:
                caller.user.setUiSign(given.getUiSign());
                break;
            default:
                // 181, signing off: nothing is kept about it
                break;
        }
        return copy(caller.user, UserInfo.class);
    }

    private UserInfo uploadFile(Player caller, byte[] file) throws Refusal {
        if (file == null) {
            throw new Refusal("no file");
        }
        String path = "upload/" + caller.user.getUiPhone() + "-" + (uploads.size() + 1) + ".jpg";
        uploads.put(path, file);
        caller.user.setUiHeadUrl(path);
        return copy(caller.user, UserInfo.class);
    }

    private AdviseInfo createAdvise(Map<String, String> params) {
        AdviseInfo advise = new AdviseInfo();
        advise.setAiId(advices.size() + 1);
        advise.setAiContent(params.get("ADVISE_CONTENT"));
        advise.setAiContact(params.get("CONTACT"));
        advise.setAiUserId(params.get("USER_ID"));
        advise.setAiTime(new Date());
        advices.add(advise);
        return advise;
    }

    public synchronized List<AdviseInfo> getAdvices() {
        return new ArrayList<AdviseInfo>(advices);
    }

    private List<MissionInfo> getMissionInfo(Map<String, String> params) {
        int from = Integer.parseInt(params.get("CURRENT_INDEX"));
        List<MissionInfo> page = new ArrayList<MissionInfo>();
        for (int i = from; i < missions.size() && i < from + PAGE_SIZE; i++) {
            page.add(describe(missions.get(i)));
        }
        return page;
    }

    private MissionInfo describe(MissionInfo mission) {
        MissionInfo info = copy(mission, MissionInfo.class);
        info.setMiImageUrl(serverUrl + "/image/" + mission.getMiId() + ".png");
        info.setMiPackageUrl(serverUrl + "/package/" + mission.getMiId() + ".zip");
        info.setMiSize(packages.get(mission.getMiId()).length);
        return info;
    }

    private List<MatchStat> getAvailableMatchStat(Map<String, String> params) throws Refusal {
        List<MatchStat> live = new ArrayList<MatchStat>();
        for (MatchStat match : matches) {
            if (match.getMsMiId().equals(params.get("MISSION_ID")) && match.getMsStatus() == MatchStatStatusType.ALIVED) {
                live.add(match);
            }
        }
        if (live.isEmpty()) {
            throw new Refusal("err200001");
        }
        return live;
    }

    private MatchEnroll checkMatchEnroll(Player caller, Map<String, String> params) throws Refusal {
        String missionId = params.get("MISSION_ID");
        int version = Integer.parseInt(params.get("VERSION"));
        MatchEnroll enroll = findEnroll(missionId, version, caller.user.getUiPhone());
        MatchStat match = findMatch(missionId, version);
        if (enroll == null && match != null && match.getMsType() == MatchStatType.FREE) {
            // A free match needs no enroll: any logged-in player is admitted on this device.
            enroll = new MatchEnroll();
            enroll.setMeMiId(match.getMsMiId());
            enroll.setMeMiVersion(match.getMsMiVersion());
            enroll.setMeUserId(caller.user.getUiPhone());
            enroll.setMeDeviceId(params.get("DEVICE_ID"));
        }
        if (enroll == null) {
            throw new Refusal("err200003");
        }
        if (!enroll.getMeDeviceId().equals(params.get("DEVICE_ID"))) {
            throw new Refusal("err200002");
        }
        return enroll;
    }

    private MissionRecord updateTaskRecord(Player caller, Map<String, String> params) {
        TaskRecord record = gson.fromJson(params.get("TASK_RECORD"), TaskRecord.class);
        record.setTrUiId(caller.user.getUiPhone());
        taskRecords.put(record.getTrUiId() + "|" + record.getTrMiId() + "|" + record.getTrTiId() + "|" + record.getTrVersion(), record);

        MissionRecord missionRecord = new MissionRecord();
        missionRecord.setMrMiId(record.getTrMiId());
        missionRecord.setMrUiId(record.getTrUiId());
        missionRecord.setMrVersionInfo(record.getTrVersion());
        missionRecord.setMrUiName(caller.user.getUiNickName());
        MissionInfo mission = findMission(record.getTrMiId());
        missionRecord.setMrMiName(mission == null ? null : mission.getMiName());
        int finished = 0;
        long duration = 0;
        for (TaskRecord other : finishedRecords(record.getTrMiId(), record.getTrVersion())) {
            if (other.getTrUiId().equals(record.getTrUiId())) {
                finished++;
                duration += other.getTrDuration();
            }
        }
        missionRecord.setMrFinishedCount(finished);
        missionRecord.setMrDuration(duration);
        missionRecord.setMrEndTime(new Date());
        List<TaskInfo> missionTasks = tasks.get(record.getTrMiId());
        missionRecord.setMrStatus(missionTasks != null && finished >= missionTasks.size()
                ? MissionRecordStatusType.FINISHED : MissionRecordStatusType.NOT_FINISHED);
        return missionRecord;
    }

    private List<TaskRecord> finishedRecords(String missionId, int version) {
        List<TaskRecord> list = new ArrayList<TaskRecord>();
        for (TaskRecord record : taskRecords.values()) {
            if (record.getTrMiId().equals(missionId) && record.getTrVersion() == version && record.getTrFinishTime() != null) {
                list.add(record);
            }
        }
        return list;
    }

    /** More tasks finished first; for the same count, less time first. */
    private List<LeaderBoard> getLeaderBoard(Map<String, String> params) {
        String missionId = params.get("MISSION_ID");
        int version = Integer.parseInt(params.get("VERSION"));
        Map<String, LeaderBoard> rows = new LinkedHashMap<String, LeaderBoard>();
        for (TaskRecord record : finishedRecords(missionId, version)) {
            LeaderBoard row = rows.get(record.getTrUiId());
            if (row == null) {
                UserInfo user = findPlayer(record.getTrUiId()).user;
                row = new LeaderBoard();
                row.setLbMiId(missionId);
                row.setLbVersion(version);
                row.setLbUserId(user.getUiPhone());
                row.setLbUserName(user.getUiNickName());
                row.setLbUserPhoto(user.getUiHeadUrl());
                row.setLbUserGender(user.getUiGender());
                row.setLbCount(0);
                row.setLbDuration(0L);
                rows.put(record.getTrUiId(), row);
            }
            row.setLbCount(row.getLbCount() + 1);
            row.setLbDuration(row.getLbDuration() + record.getTrDuration());
        }
        List<LeaderBoard> board = new ArrayList<LeaderBoard>(rows.values());
        Collections.sort(board, (a, b) -> !a.getLbCount().equals(b.getLbCount())
                ? b.getLbCount() - a.getLbCount() : Long.compare(a.getLbDuration(), b.getLbDuration()));
        for (int i = 0; i < board.size(); i++) {
            board.get(i).setLbIndex(i + 1);
        }
        return board;
    }

    // ---- team matches

    private List<MatchGroup> getMatchGroup(Map<String, String> params) throws Refusal {
        String missionId = params.get("MISSION_ID");
        int version = Integer.parseInt(params.get("VERSION"));
        MatchStat match = findMatch(missionId, version);
        if (match == null) {
            throw new Refusal("err300005");
        }
        List<MatchGroup> groups = new ArrayList<MatchGroup>();
        for (int i = 0; i < match.getMsParty(); i++) {
            MatchGroup group = new MatchGroup(MatchGroup.GROUP_ID[i], MatchGroup.GROUP_NAME[i], MatchGroup.GROUP_COLOR[i],
                    MatchGroup.GROUP_URL[i], MatchGroup.GROUP_BACKGROUND[i], MatchGroup.GROUP_LIFE_PARAMS[i],
                    MatchGroup.GROUP_OCCUPY_PARAMS[i]);
            for (Member member : members) {
                if (member.missionId.equals(missionId) && member.version == version && member.groupId.equals(group.getGroupId())) {
                    UserInfo user = new UserInfo();
                    user.setUiPhone(member.userId);
                    user.setUiNickName(findPlayer(member.userId).user.getUiNickName());
                    group.addUser(user);
                }
            }
            String userId = params.get("USER_ID");
            if (userId == null || group.containUser(userId)) {
                groups.add(group);
            }
        }
        return groups;
    }

    private JsonObject chooseMatchGroup(Player caller, Map<String, String> params) throws Refusal {
        String missionId = params.get("MISSION_ID");
        int version = Integer.parseInt(params.get("VERSION"));
        MatchStat match = findMatch(missionId, version);
        Member member = findMember(missionId, version, caller.user.getUiPhone());
        if (member == null) {
            String groupId = params.get("GROUP_ID");
            int count = 0;
            for (Member other : members) {
                if (other.missionId.equals(missionId) && other.version == version && other.groupId.equals(groupId)) {
                    count++;
                }
            }
            if (count >= match.getMsLimit() / match.getMsParty()) {
                throw new Refusal("err300002");
            }
            member = new Member();
            member.missionId = missionId;
            member.version = version;
            member.userId = caller.user.getUiPhone();
            member.groupId = groupId;
            member.deadline = deadline(match, groupId, System.currentTimeMillis());
            members.add(member);
        }
        return killBoardItem(member);
    }

    /** The end of a life that starts now, never past the match's end. */
    private static long deadline(MatchStat match, String groupId, long now) {
        return Math.min(match.getMsEndTime().getTime(), now + (long) (LIFE_MS * MatchGroup.getLifeParam(groupId)));
    }

    private JsonObject killBoardItem(Member member) {
        UserInfo user = findPlayer(member.userId).user;
        JsonObject item = new JsonObject();
        item.addProperty("userId", user.getUiPhone());
        item.addProperty("userName", user.getUiNickName());
        item.addProperty("userUrl", user.getUiHeadUrl());
        item.addProperty("gender", user.getUiGender());
        item.addProperty("groupName", MatchGroup.getName(member.groupId));
        item.addProperty("score", member.score);
        item.addProperty("killed", member.killed);
        item.addProperty("death", member.death);
        item.addProperty("timeLeft", Math.max(0, member.deadline - System.currentTimeMillis()));
        return item;
    }

    private List<JsonObject> getKillBoardList(Player caller, Map<String, String> params) {
        String missionId = params.get("MISSION_ID");
        int version = Integer.parseInt(params.get("VERSION"));
        int type = Integer.parseInt(params.get("TYPE"));
        List<JsonObject> board = new ArrayList<JsonObject>();
        for (Member member : members) {
            if (member.missionId.equals(missionId) && member.version == version
                    && (type != KillBoardRequestType.MY_SELF || member.userId.equals(caller.user.getUiPhone()))
                    && (type != KillBoardRequestType.ALIVE || member.deadline > System.currentTimeMillis())) {
                board.add(killBoardItem(member));
            }
        }
        return board;
    }

    private List<JsonObject> getTaskStat(Map<String, String> params) {
        String missionId = params.get("MISSION_ID");
        int version = Integer.parseInt(params.get("VERSION"));
        List<JsonObject> stats = new ArrayList<JsonObject>();
        for (TaskInfo task : tasks.get(missionId)) {
            stats.add(taskStat(missionId, version, task.getTiId()));
        }
        return stats;
    }

    private JsonObject taskStat(String missionId, int version, String taskId) {
        JsonObject stat = new JsonObject();
        stat.addProperty("taskId", taskId);
        Occupation occupation = occupations.get(missionId + "|" + version + "|" + taskId);
        stat.addProperty("level", occupation == null ? 0 : occupation.level);
        if (occupation != null) {
            UserInfo owner = findPlayer(occupation.ownerId).user;
            stat.addProperty("ownerName", owner.getUiNickName());
            stat.addProperty("ownerUrl", owner.getUiHeadUrl());
            stat.addProperty("ownerGender", owner.getUiGender());
            stat.addProperty("groupId", occupation.groupId);
            stat.addProperty("groupName", MatchGroup.getName(occupation.groupId));
            stat.addProperty("groupColor", MatchGroup.getColor(occupation.groupId));
            stat.addProperty("groupUrl", MatchGroup.GROUP_URL[java.util.Arrays.asList(MatchGroup.GROUP_ID).indexOf(occupation.groupId)]);
            stat.addProperty("groupBackground", MatchGroup.getBackground(occupation.groupId));
        }
        return stat;
    }

    private Member livingMember(Player caller, String missionId, int version) throws Refusal {
        Member member = findMember(missionId, version, caller.user.getUiPhone());
        if (member == null) {
            throw new Refusal("err300005");
        }
        if (member.deadline <= System.currentTimeMillis()) {
            throw new Refusal("err300004");
        }
        return member;
    }

    /** The caller's group takes the task at level 1, or raises its own hold, up to 3. */
    private JsonObject occupyTask(Player caller, Map<String, String> params) throws Refusal {
        String missionId = params.get("MISSION_ID");
        int version = Integer.parseInt(params.get("VERSION"));
        Member member = livingMember(caller, missionId, version);
        String taskId = gson.fromJson(params.get("TASK_STAT"), JsonObject.class).get("taskId").getAsString();
        String key = missionId + "|" + version + "|" + taskId;
        Occupation occupation = occupations.get(key);
        if (occupation != null && occupation.groupId.equals(member.groupId)) {
            if (occupation.level >= 3) {
                throw new Refusal("err300003");
            }
            occupation.level++;
        } else {
            occupation = new Occupation();
            occupation.groupId = member.groupId;
            occupation.level = 1;
            occupations.put(key, occupation);
        }
        occupation.ownerId = member.userId;
        member.score++;

        ActivityEvent event = event(ActivityEventType.OCCUPY, missionId, version, member);
        event.setToTaskId(taskId);
        for (TaskInfo task : tasks.get(missionId)) {
            if (task.getTiId().equals(taskId)) {
                event.setToTaskName(task.getTiName());
            }
        }
        return taskStat(missionId, version, taskId);
    }

    private ActivityEvent killUser(Player caller, Map<String, String> params) throws Refusal {
        String missionId = params.get("MISSION_ID");
        int version = Integer.parseInt(params.get("VERSION"));
        Member target = null;
        for (Member member : members) {
            if (member.missionId.equals(missionId) && member.version == version
                    && findPlayer(member.userId).killCode.equals(params.get("KILL_CODE"))) {
                target = member;
            }
        }
        if (target == null) {
            throw new Refusal("err300001");
        }
        if (target.userId.equals(caller.user.getUiPhone())) {
            throw new Refusal("err300006");
        }
        Member killer = livingMember(caller, missionId, version);
        long now = System.currentTimeMillis();
        if (target.deadline <= now) {
            throw new Refusal("err300007");
        }
        killer.killed++;
        killer.deadline += KILL_REWARD_MS;
        target.death++;
        target.deadline = now;

        ActivityEvent event = event(ActivityEventType.STEAL, missionId, version, killer);
        UserInfo to = findPlayer(target.userId).user;
        event.setToUserId(to.getUiPhone());
        event.setToUserName(to.getUiNickName());
        event.setToUserUrl(to.getUiHeadUrl());
        event.setToUserGender(to.getUiGender());
        event.setToUserGroupId(target.groupId);
        event.setToUserGroupBg(MatchGroup.getBackground(target.groupId));
        event.setTimeGet(KILL_REWARD_MS);
        event.setTimeLost(KILL_REWARD_MS);
        return event;
    }

    private ActivityEvent event(int type, String missionId, int version, Member from) {
        UserInfo user = findPlayer(from.userId).user;
        ActivityEvent event = new ActivityEvent();
        event.setActivityEventType(type);
        event.setTime(new Date());
        event.setTag(missionId + "|" + version);
        event.setFromUserId(user.getUiPhone());
        event.setFromUserName(user.getUiNickName());
        event.setFromUserUrl(user.getUiHeadUrl());
        event.setFromUserGender(user.getUiGender());
        event.setFromUserGroupId(from.groupId);
        event.setFromUserGroupBg(MatchGroup.getBackground(from.groupId));
        events.add(0, event);
        return event;
    }

    /** Newest first. */
    private List<ActivityEvent> getActivityEvent(Map<String, String> params) {
        List<ActivityEvent> list = new ArrayList<ActivityEvent>();
        for (ActivityEvent event : events) {
            if (event.getTag().equals(params.get("MISSION_ID") + "|" + params.get("VERSION"))) {
                list.add(event);
            }
        }
        return list;
    }

    // ---- admin

    /** The caller's matches: FINISHED ones for status 3, all others for any other status. */
    private List<MatchStat> getMatchStat(Player caller, Map<String, String> params) {
        boolean finished = Integer.parseInt(params.get("MATCH_STATUS")) == MatchStatStatusType.FINISHED;
        List<MatchStat> list = new ArrayList<MatchStat>();
        for (MatchStat match : matches) {
            if (match.getMsCreator().equals(caller.user.getUiPhone())
                    && (match.getMsStatus() == MatchStatStatusType.FINISHED) == finished) {
                MatchStat row = copy(match, MatchStat.class);
                row.setMsImageUrl(serverUrl + "/image/" + match.getMsMiId() + ".png");
                if (match.getMsStatus() == MatchStatStatusType.ALIVED || match.getMsStatus() == MatchStatStatusType.FINISHED) {
                    row.setMsTag(String.valueOf(enrollsOf(match).size()));
                }
                list.add(row);
            }
        }
        return list;
    }

    private List<MissionAuth> getMissionAuth(Player caller) {
        List<MissionAuth> list = new ArrayList<MissionAuth>();
        for (MissionAuth auth : auths) {
            if (auth.getMaAdminId().equals(caller.user.getUiPhone())) {
                MissionAuth row = copy(auth, MissionAuth.class);
                row.setMaTag(serverUrl + "/image/" + auth.getMaMiId() + ".png");
                list.add(row);
            }
        }
        return list;
    }

    /** Costs one match credit; the new match waits to be verified. */
    private MatchStat createMatchStat(Player caller, Map<String, String> params) throws Refusal {
        MatchStat given = gson.fromJson(params.get("MATCH_STAT"), MatchStat.class);
        boolean authorised = false;
        for (MissionAuth auth : auths) {
            authorised |= auth.getMaAdminId().equals(caller.user.getUiPhone()) && auth.getMaMiId().equals(given.getMsMiId());
        }
        if (!authorised) {
            throw new Refusal("err800001");
        }
        Integer credit = caller.user.getUiMatchCredit();
        if (credit == null || credit < 1) {
            throw new Refusal("err800002");
        }
        caller.user.setUiMatchCredit(credit - 1);
        int version = 0;
        for (MatchStat match : matches) {
            if (match.getMsMiId().equals(given.getMsMiId())) {
                version = Math.max(version, match.getMsMiVersion() + 1);
            }
        }
        MissionInfo mission = findMission(given.getMsMiId());
        given.setMsMiVersion(version);
        given.setMsMiName(mission.getMiName());
        given.setMsCreator(caller.user.getUiPhone());
        given.setMsCreatorName(caller.user.getUiNickName());
        given.setMsCreateTime(new Date());
        given.setMsStatus(MatchStatStatusType.TO_BE_VERIFIED);
        given.setMsType(given.getMsPrice() != null && given.getMsPrice() > 0 ? MatchStatType.NOT_FREE : MatchStatType.FREE);
        given.setMsParty(mission.getMiType() == MissionInfoType.EVVIVO_MATCH ? MatchGroup.GROUP_ID.length : 1);
        matches.add(given);
        return given;
    }

    private MatchStat ownMatch(Player caller, String matchJson) throws Refusal {
        MatchStat given = gson.fromJson(matchJson, MatchStat.class);
        MatchStat match = findMatch(given.getMsMiId(), given.getMsMiVersion());
        if (match == null || !match.getMsCreator().equals(caller.user.getUiPhone())) {
            throw new Refusal("err800003");
        }
        return match;
    }

    private MatchStat matchGoLive(Player caller, Map<String, String> params) throws Refusal {
        MatchStat match = ownMatch(caller, params.get("MATCH_STAT"));
        match.setMsStatus(MatchStatStatusType.ALIVED);
        return match;
    }

    private List<MatchEnroll> getMatchEnroll(Map<String, String> params) {
        MatchStat match = findMatch(params.get("MISSION_ID"), Integer.parseInt(params.get("VERSION")));
        List<MatchEnroll> list = new ArrayList<MatchEnroll>();
        for (MatchEnroll enroll : match == null ? new ArrayList<MatchEnroll>() : enrollsOf(match)) {
            MatchEnroll row = copy(enroll, MatchEnroll.class);
            UserInfo user = findPlayer(enroll.getMeUserId()).user;
            row.setMeUserName(user.getUiNickName());
            row.setMeUserHeadUrl(user.getUiHeadUrl());
            list.add(row);
        }
        return list;
    }

    /** The match's creator enrolls a player for one device; enrolling again moves the device. */
    private MatchEnroll createMatchEnroll(Player caller, Map<String, String> params) throws Refusal {
        MatchStat match = ownMatch(caller, params.get("MATCH_STAT"));
        Player player = findPlayer(params.get("PARTICIPATOR_ID"));
        if (player == null) {
            throw new Refusal("err100003");
        }
        MatchEnroll enroll = findEnroll(match.getMsMiId(), match.getMsMiVersion(), player.user.getUiPhone());
        if (enroll == null) {
            if (enrollsOf(match).size() >= match.getMsLimit()) {
                throw new Refusal("err800004");
            }
            enroll = new MatchEnroll();
            enroll.setMeMiId(match.getMsMiId());
            enroll.setMeMiVersion(match.getMsMiVersion());
            enroll.setMeUserId(player.user.getUiPhone());
            enrolls.add(enroll);
        }
        enroll.setMeAdminId(caller.user.getUiPhone());
        enroll.setMeEnrollTime(new Date());
        enroll.setMeCost(match.getMsPrice());
        enroll.setMeDeviceId(params.get("DEVICE_ID"));
        return enroll;
    }

    // ---- lookups

    private Player findPlayer(String phone) {
        for (Player player : players) {
            if (player.user.getUiPhone().equals(phone)) {
                return player;
            }
        }
        return null;
    }

    private MissionInfo findMission(String missionId) {
        for (MissionInfo mission : missions) {
            if (mission.getMiId().equals(missionId)) {
                return mission;
            }
        }
        return null;
    }

    private MatchStat findMatch(String missionId, int version) {
        for (MatchStat match : matches) {
            if (match.getMsMiId().equals(missionId) && match.getMsMiVersion() == version) {
                return match;
            }
        }
        return null;
    }

    private List<MatchEnroll> enrollsOf(MatchStat match) {
        List<MatchEnroll> list = new ArrayList<MatchEnroll>();
        for (MatchEnroll enroll : enrolls) {
            if (enroll.getMeMiId().equals(match.getMsMiId()) && enroll.getMeMiVersion().equals(match.getMsMiVersion())) {
                list.add(enroll);
            }
        }
        return list;
    }

    private MatchEnroll findEnroll(String missionId, int version, String userId) {
        for (MatchEnroll enroll : enrolls) {
            if (enroll.getMeMiId().equals(missionId) && enroll.getMeMiVersion() == version && enroll.getMeUserId().equals(userId)) {
                return enroll;
            }
        }
        return null;
    }

    private Member findMember(String missionId, int version, String userId) {
        for (Member member : members) {
            if (member.missionId.equals(missionId) && member.version == version && member.userId.equals(userId)) {
                return member;
            }
        }
        return null;
    }

    private <T> T copy(T value, Class<T> type) {
        return gson.fromJson(gson.toJson(value), type);
    }
}
