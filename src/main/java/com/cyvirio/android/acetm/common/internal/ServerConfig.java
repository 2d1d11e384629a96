/*
 * Process-wide holder of server-supplied configuration strings and numbers. Every getter and
 * setter is synchronized on the single instance, and setters normalize input: null or empty
 * strings become "", a negative app becomes 0 and a null interval becomes 0. Other code reads it
 * through getInstance, for example DeviceInfo.getIpAddress for the source IP, and toJson dumps the
 * values under Cp- keys.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import com.cyvirio.ace.common.config.ACESdkFacade;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerConfig
{
    private String allow;
    private Integer app;
    private String cid;
    private String debug;
    private String domain;
    private String privateFlag;
    private String sourceIp;
    private String crashDomain;
    private Long interval;
    private String lncId;

    public static ServerConfig getInstance()
    {
        // The holder class is initialized on the first call, and JVM class initialization
        // guarantees a single instance even with concurrent callers.
        return ServerConfigHolder.instance;
    }

    /**
     * Goes through the setters, so string fields start as "" rather than null, and app and
     * interval start at 0. crashDomain is not set here and stays null until setCrashDomain.
     */
    private ServerConfig()
    {
        this.setAllow(null);
        this.setApp(0);
        this.setCid(null);
        this.setDebug(null);
        this.setDomain(null);
        this.setPrivateFlag(null);
        this.setSourceIp(null);
        this.setInterval(0L);
        this.setLncId(null);
    }

    synchronized String getAllow()
    {
        return allow;
    }

    synchronized int getApp()
    {
        // app is boxed but is not null after construction, since the constructor sets 0 through
        // setApp, so unboxing here does not throw.
        return app;
    }

    public synchronized String getCid()
    {
        return cid;
    }

    synchronized void setDebug(String debug)
    {
        if (TextUtils.isEmpty(debug))
            this.debug = "";
        else
            this.debug = debug;
    }

    synchronized String getDebug()
    {
        return debug;
    }

    public synchronized String getDomain()
    {
        return domain;
    }

    public synchronized String getPrivateFlag()
    {
        return privateFlag;
    }

    public synchronized String getSourceIp()
    {
        return sourceIp;
    }

    synchronized void setAllow(String allow)
    {
        if (TextUtils.isEmpty(allow))
            this.allow = "";
        else
            this.allow = allow;
    }

    synchronized void setCid(String cid)
    {
        if (TextUtils.isEmpty(cid))
            this.cid = "";
        else
            this.cid = cid;
    }

    synchronized void setCrashDomain(String crashDomain)
    {
        if (TextUtils.isEmpty(crashDomain))
            this.crashDomain = "";
        else
            this.crashDomain = crashDomain;
    }

    synchronized void setDomain(String domain)
    {
        if (TextUtils.isEmpty(domain))
            this.domain = "";
        else
            this.domain = domain;
    }

    synchronized void setPrivateFlag(String privateFlag)
    {
        if (TextUtils.isEmpty(privateFlag))
            this.privateFlag = "";
        else
            this.privateFlag = privateFlag;
    }

    synchronized void setSourceIp(String sourceIp)
    {
        if (TextUtils.isEmpty(sourceIp))
            this.sourceIp = "";
        else
            this.sourceIp = sourceIp;
    }

    synchronized void setLncId(String lncId)
    {
        if (TextUtils.isEmpty(lncId))
            this.lncId = "";
        else
            this.lncId = lncId;
    }

    public synchronized String getCrashDomain() {
        return this.crashDomain;
    }

    synchronized void setApp(int app) {
        // Negative values clamp to 0: setApp(-5) stores 0, setApp(7) stores 7.
        if(app < 0) {
            this.app = 0;
        } else {
            this.app = app;
        }
    }

    synchronized void setInterval(Long interval) {
        this.interval = interval == null ? 0L:interval;
    }

    public synchronized Long getInterval() {
        return this.interval;
    }

    public synchronized String getLncId() {
        return lncId;
    }

    @Override
    public String toString() {
        try
        {
            // Produces JSON indented by two spaces; if toJson throws, Object's default string is
            // returned instead.
            return this.toJson().toString(2);
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return super.toString();
    }

    JSONObject toJson()
            throws JSONException
    {
        JSONObject  json    = new JSONObject();

        json.put("Cp-Allow", this.allow);
        json.put("Cp-App", this.app);
        json.put("Cp-Cid", this.cid);
        json.put("Cp-Debug", this.debug);
        json.put("Cp-Domain", this.domain);

        // Cp-Force-Stop is present only when the facade has a ControlTower.
        ControlTower   controlTower    = ACESdkFacade.getControlTower();
        if(null != controlTower)
            json.put("Cp-Force-Stop", controlTower.isForceStopped());

        // The LNC id is read through getInstance, which returns this same object.
        json.put("Cp-LNC-Id", ServerConfig.getInstance().getLncId());
        json.put("Cp-Private", this.privateFlag);
        // The repeat interval comes from PolicyScheduler.repeatInterval, not from this object's
        // interval field; crashDomain and interval are not written.
        json.put("Cp-Repeat-Interval", PolicyScheduler.repeatInterval);
        json.put("Cp-Source-Ip", this.sourceIp);

        return json;
    }


    /**
     * Lazy-initialized singleton holder.
     */
    private static class ServerConfigHolder
    {
        private static final ServerConfig instance = new ServerConfig();
    }
}
