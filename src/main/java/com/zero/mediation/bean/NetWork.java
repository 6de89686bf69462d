/*
 * Fixed after construction except for pmid, which setPmid can replace; toString lists every field
 * for logs.
 */
package com.zero.mediation.bean;

/**
 * One ad network of a slot config: its id (Constants.AllianceType), its placement id there
 * (pmid), its priority (lower loads first) and the ttl of its ads in seconds.
 */
public class NetWork {
    private int priority;
    private int id;
    private String name;
    private String pmid;
    private int ttl;

    /**
     * The arguments run priority first and id second, unlike the order in toString.
     */
    public NetWork(int priority, int id, String name, String pmid, int ttl) {
        this.priority = priority;
        this.id = id;
        this.name = name;
        this.pmid = pmid;
        this.ttl = ttl;
    }

    public int getId() {
        return id;
    }

    public String getPmid() {
        return pmid;
    }

    /**
     * The only mutable field, so a caller can point the network at another placement id without
     * rebuilding the entry.
     */
    public void setPmid(String pmid) {
        this.pmid = pmid;
    }

    public int getPriority() {
        return priority;
    }

    public int getTtl() {
        return ttl;
    }

    @Override
    public String toString() {
        return "NetWork{id=" + id + ", name='" + name + "', pmid='" + pmid + "', priority=" + priority
                + ", ttl=" + ttl + '}';
    }
}
