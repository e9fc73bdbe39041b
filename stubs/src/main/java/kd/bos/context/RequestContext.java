package kd.bos.context;

/** Stand-in for the form platform's request context: the signed-in user and org, set by the runner. */
public class RequestContext {
    private static RequestContext current = new RequestContext();
    private long currUserId = 1L;
    private String userName = "admin";
    private long orgId = 100L;

    public static RequestContext get() {
        return current;
    }

    public static void set(long userId, String userName, long orgId) {
        current = new RequestContext();
        current.currUserId = userId;
        current.userName = userName;
        current.orgId = orgId;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getUserName() {
        return userName;
    }

    public long getOrgId() {
        return orgId;
    }

    /** The user id as text. */
    public String getUserId() {
        return String.valueOf(currUserId);
    }

    private java.util.List<Long> permOrgs;

    /** The orgs the user may see; null for all orgs. */
    public java.util.List<Long> getPermOrgs() {
        return permOrgs;
    }

    public void setPermOrgs(java.util.List<Long> permOrgs) {
        this.permOrgs = permOrgs;
    }
}
