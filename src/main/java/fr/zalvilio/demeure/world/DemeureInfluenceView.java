/*
 * Read-only summary of one influence at a given day. It carries the raw and effective scores, its
 * share of the chunk total, and the type checks used when classifying territory.
 */
package fr.zalvilio.demeure.world;

public record DemeureInfluenceView(
        String type,
        String id,
        String label,
        String visualType,
        String visualId,
        double rawScore,
        double effectiveScore,
        double percentage,
        int activeDays,
        long lastDay
) {
    public static DemeureInfluenceView of(DemeureInfluence influence, double totalScore, long currentDay) {
        double effectiveScore = influence.effectiveScore(currentDay);
        // Share in percent of the whole-chunk total; a zero total gives 0 instead of dividing by
        // zero. Example: effective 3 out of a total of 12 gives 25.
        double percentage = totalScore <= 0.0 ? 0.0 : effectiveScore * 100.0 / totalScore;
        return new DemeureInfluenceView(
                influence.type(),
                influence.id(),
                influence.label(),
                influence.visualType(),
                influence.visualId(),
                influence.score(),
                effectiveScore,
                percentage,
                influence.activeDays(),
                influence.lastDay()
        );
    }

    public boolean isPlayer() {
        return "player".equals(type);
    }

    /**
     * Nature and free animals count together as the natural side.
     */
    public boolean isNaturalCollective() {
        return "nature".equals(type) || "free_animals".equals(type);
    }

    public boolean isHostileCollective() {
        return "monsters".equals(type);
    }
}
