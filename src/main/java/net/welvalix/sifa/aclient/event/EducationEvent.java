/*
 * Carries one boolean face-discern flag, set in the constructor and read or replaced through
 * isFaceDiscern and setFaceDiscern.
 */
package net.welvalix.sifa.aclient.event;

public class EducationEvent {

    private boolean isFaceDiscern;

    public EducationEvent(boolean isFaceDiscern) {
        this.isFaceDiscern = isFaceDiscern;
    }

    public boolean isFaceDiscern() {
        return isFaceDiscern;
    }

    public void setFaceDiscern(boolean faceDiscern) {
        isFaceDiscern = faceDiscern;
    }
}
