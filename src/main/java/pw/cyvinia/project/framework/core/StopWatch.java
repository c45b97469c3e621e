/*
 * Measures wall-clock milliseconds since construction or the last reset, using Date timestamps.
 */
package pw.cyvinia.project.framework.core;

import java.util.Date;

public class StopWatch {

    private Date start = new Date();

    public void reset() {
        this.start = new Date();
    }

    public long elapsed() {
        return new Date().getTime() - start.getTime();
    }
}
