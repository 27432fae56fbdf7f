/*
 * Tracks one subject's presence in a chunk. It keeps a raw score held at zero or above, the last
 * day the subject was touched, and how many times it was touched on a day different from the
 * previous touch. effectiveScore combines these: repeated days earn a regularity bonus, and after
 * a grace period inactivity causes exponential decay, except for nature, which never decays. Label
 * and visual fields keep the most recent non-blank values seen.
 */
package fr.zalvilio.demeure.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public final class DemeureInfluence {
    /**
     * Missing fields load with defaults: visual fields as empty strings, score as zero, last day
     * as Long.MIN_VALUE (never touched), and active days as zero.
     */
    public static final Codec<DemeureInfluence> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("type").forGetter(DemeureInfluence::type),
            Codec.STRING.fieldOf("id").forGetter(DemeureInfluence::id),
            Codec.STRING.fieldOf("label").forGetter(DemeureInfluence::label),
            Codec.STRING.optionalFieldOf("visual_type", "").forGetter(DemeureInfluence::visualType),
            Codec.STRING.optionalFieldOf("visual_id", "").forGetter(DemeureInfluence::visualId),
            Codec.DOUBLE.optionalFieldOf("score", 0.0).forGetter(DemeureInfluence::score),
            Codec.LONG.optionalFieldOf("last_day", Long.MIN_VALUE).forGetter(DemeureInfluence::lastDay),
            Codec.INT.optionalFieldOf("active_days", 0).forGetter(DemeureInfluence::activeDays)
    ).apply(instance, DemeureInfluence::new));

    private static final int DECAY_GRACE_DAYS = 14;
    /**
     * Multiplier applied once per quiet day beyond the grace period.
     */
    private static final double DAILY_DECAY_AFTER_GRACE = 0.985;
    /**
     * Each active day after the first adds 8 percent. The bonus is capped at 120 percent, which is
     * reached at 16 active days.
     */
    private static final double REGULARITY_BONUS_PER_DAY = 0.08;
    private static final double MAX_REGULARITY_BONUS = 1.20;

    private final String type;
    private final String id;
    private String label;
    private String visualType;
    private String visualId;
    private double score;
    private long lastDay;
    private int activeDays;

    /**
     * Nulls become empty strings, and negative score or active days are clamped to zero, so loaded
     * data cannot start below zero.
     */
    public DemeureInfluence(String type, String id, String label, String visualType, String visualId, double score, long lastDay, int activeDays) {
        this.type = type == null ? "" : type;
        this.id = id == null ? "" : id;
        this.label = label == null ? "" : label;
        this.visualType = visualType == null ? "" : visualType;
        this.visualId = visualId == null ? "" : visualId;
        this.score = Math.max(0.0, score);
        this.lastDay = lastDay;
        this.activeDays = Math.max(0, activeDays);
    }

    /**
     * Starts from a zero score and an untouched day, then applies the first touch. A new influence
     * therefore has activeDays 1 and lastDay equal to day.
     */
    public static DemeureInfluence of(DemeureSubject subject, double score, long day) {
        DemeureInfluence influence = new DemeureInfluence(subject.type(), subject.id(), subject.label(), subject.visualType(), subject.visualId(), 0.0, Long.MIN_VALUE, 0);
        influence.touch(subject, score, day);
        return influence;
    }

    /**
     * Blank display values in the subject never overwrite stored ones.
     */
    public void touch(DemeureSubject subject, double amount, long day) {
        if (subject.label() != null && !subject.label().isBlank()) {
            this.label = subject.label();
        }
        if (subject.visualType() != null && !subject.visualType().isBlank()) {
            this.visualType = subject.visualType();
        }
        if (subject.visualId() != null && !subject.visualId().isBlank()) {
            this.visualId = subject.visualId();
        }

        // A negative amount can lower the score but never below zero.
        this.score = Math.max(0.0, this.score + amount);

        // Several touches on the same day count as one active day.
        if (day != this.lastDay) {
            this.lastDay = day;
            this.activeDays = Math.max(1, this.activeDays + 1);
        }
    }

    public double effectiveScore(long currentDay) {
        if (score <= 0.0) {
            return 0.0;
        }

        // Example: score 10, 6 active days, last touched 20 days ago. The bonus is 5 * 0.08 = 0.4
        // and the decay is 0.985^6 ≈ 0.913, giving about 10 * 1.4 * 0.913 ≈ 12.8.
        double regularityBonus = Math.min(MAX_REGULARITY_BONUS, Math.max(0, activeDays - 1) * REGULARITY_BONUS_PER_DAY);
        double decay = decayMultiplier(currentDay);
        return score * (1.0 + regularityBonus) * decay;
    }

    public boolean matches(DemeureSubject subject) {
        return type.equals(subject.type()) && id.equals(subject.id());
    }

    public String type() {
        return type;
    }

    public String id() {
        return id;
    }

    public String label() {
        return label;
    }

    public String visualType() {
        return visualType;
    }

    public String visualId() {
        return visualId;
    }

    public double score() {
        return score;
    }

    public long lastDay() {
        return lastDay;
    }

    public int activeDays() {
        return activeDays;
    }

    private double decayMultiplier(long currentDay) {
        // An influence that was never touched, or nature, does not decay.
        if (lastDay == Long.MIN_VALUE || "nature".equals(type)) {
            return 1.0;
        }

        // A current day before lastDay counts as no quiet days.
        long quietDays = Math.max(0, currentDay - lastDay);
        if (quietDays <= DECAY_GRACE_DAYS) {
            return 1.0;
        }
        return Math.pow(DAILY_DECAY_AFTER_GRACE, quietDays - DECAY_GRACE_DAYS);
    }
}
