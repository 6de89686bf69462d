/*
 * Turns each event into a Track: it stamps the JSON with the time, the event name and, unless
 * Config lists the tid, the current session id, then reports it and posts it to TrackWorker's
 * queue.
 */
package com.transsion.tracker;

import com.transsion.athena.config.Config;
import com.transsion.athena.entry.Track;

import org.json.JSONException;
import org.json.JSONObject;

class TrackSender {

    private static final String TAG = TrackSender.class.getName();

    private TrackWorker worker;

    public TrackSender(TrackWorker trackWorker) {
        if (trackWorker != null) {
            this.worker = trackWorker;
        }
    }

    public void send(String eventName, JSONObject parameters, int tid) {
        if (worker != null) {
            Track track = new Track();
            track.setEventName(eventName);
            try {
                // Fields are added to the caller's object in place; a JSONException skips the
                // fields after the one that failed.
                parameters.put("ts", System.currentTimeMillis());
                parameters.put("event", eventName);
                if (!Config.isIdListed(tid)) {
                    parameters.put("scode", Config.getSessionId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            track.setJson(parameters);
            track.setTid(tid);
            Config.getReporter().report(track.getTid(), 122, "tid:" + track.getTid());
            worker.postTrack(track);
        } else {
            // With no worker the event is dropped and only reported.
            Config.getReporter().report(tid, 202, "appId:" + tid);
        }
    }

    public TrackWorker getWorker() {
        return worker;
    }
}
