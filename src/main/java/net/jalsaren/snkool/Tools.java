package net.jalsaren.snkool;

import com.badlogic.gdx.math.Vector2;

public class Tools {

    /**
     * Expects unit vectors. start and end are left unchanged; the returned vector is always a new
     * object.
     */
    public static Vector2 slerp(Vector2 start, Vector2 end, float percent) {
        // Dot product - the cosine of the angle between 2 vectors.
        float dot = start.dot(end);
        // Clamp it to be in the range of Acos()
        // This may be unnecessary, but floating point
        // precision can be a fickle mistress.
        if (dot < -1.0f) {
            dot = -1.0f;
        }

        if (dot > 1.0f) {
            dot = 1.0f;
        }
        // Acos(dot) returns the angle between start and end,
        // And multiplying that by percent returns the angle between
        // start and the final result.
        double theta = Math.acos(dot) * percent;
        Vector2 RelativeVecTemp = start.cpy().scl(start.dot(end));
        Vector2 RelativeVec = new Vector2(end.x - RelativeVecTemp.x, end.y - RelativeVecTemp.y).nor();

        // Orthonormal basis
        // The final result.
        Vector2 temp1 = start.cpy().scl((float) Math.cos(theta));
        Vector2 temp2 = RelativeVec.scl((float) Math.sin(theta));

        return new Vector2(temp1.x + temp2.x, temp1.y + temp2.y);
    }
}
