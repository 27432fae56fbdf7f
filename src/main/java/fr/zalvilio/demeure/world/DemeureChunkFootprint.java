/*
 * Holds every influence recorded for one chunk of one dimension and turns them into a scored,
 * classified view. Influences arrive through add, which also makes sure a nature influence exists
 * once any non-nature subject contributes. view sums each influence's decayed effective score and
 * turns each one into a percentage of that total. It then drops near-zero entries, sorts the rest
 * highest first, and derives a territory state and an attachment tier from that order. The
 * influence list is mutable and is the same list handed to the codec, so in-place changes are what
 * gets saved.
 */
package fr.zalvilio.demeure.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class DemeureChunkFootprint {
    public static final Codec<DemeureChunkFootprint> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("dimension").forGetter(DemeureChunkFootprint::dimension),
            Codec.INT.fieldOf("chunk_x").forGetter(DemeureChunkFootprint::chunkX),
            Codec.INT.fieldOf("chunk_z").forGetter(DemeureChunkFootprint::chunkZ),
            DemeureInfluence.CODEC.listOf().optionalFieldOf("influences", List.of()).forGetter(DemeureChunkFootprint::influencesForCodec)
    ).apply(instance, DemeureChunkFootprint::new));

    /**
     * Score given to nature when it is first seeded. On its own it stays below NEUTRAL_MAX_SCORE,
     * so a freshly seeded chunk reads as neutral.
     */
    private static final double NATURE_SEED_SCORE = 0.35;
    /**
     * A total effective score below this makes the chunk neutral, whatever its influences are.
     */
    private static final double NEUTRAL_MAX_SCORE = 0.80;
    /**
     * Thresholds from here to MAIN_INFLUENCE_MAX are percentages of the chunk total, from 0 to
     * 100.
     */
    private static final double LIGHT_PRESENCE_MAX = 20.0;
    private static final double ATTACHMENT_MAX = 50.0;
    private static final double MAIN_INFLUENCE_MAX = 75.0;
    /**
     * Days without any non-natural activity before a chunk with a notable non-natural share counts
     * as abandoned.
     */
    private static final int ABANDONED_DAYS = 14;

    private final String dimension;
    private final int chunkX;
    private final int chunkZ;
    private final List<DemeureInfluence> influences;

    public DemeureChunkFootprint(String dimension, int chunkX, int chunkZ, List<DemeureInfluence> influences) {
        this.dimension = dimension;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        // Copies the list so later adds never change the caller's list; null becomes empty.
        this.influences = new ArrayList<>(influences == null ? List.of() : influences);
    }

    /**
     * Used for a chunk seen for the first time: it starts with only the nature seed, dated on the
     * given day.
     */
    public static DemeureChunkFootprint empty(String dimension, int chunkX, int chunkZ, long day) {
        DemeureChunkFootprint footprint = new DemeureChunkFootprint(dimension, chunkX, chunkZ, List.of());
        footprint.seedNature(day);
        return footprint;
    }

    /**
     * A non-nature subject first ensures nature is present, so nature keeps a share next to it. An
     * existing influence with the same type and id is updated in place; otherwise a new one is
     * appended. add therefore never creates a second entry for a type and id already present.
     */
    public void add(DemeureSubject subject, double amount, long day) {
        if (!"nature".equals(subject.type())) {
            seedNature(day);
        }

        for (DemeureInfluence influence : influences) {
            if (influence.matches(subject)) {
                influence.touch(subject, amount, day);
                return;
            }
        }

        influences.add(DemeureInfluence.of(subject, amount, day));
    }

    /**
     * The total is computed once over all influences, including those filtered out below, so
     * percentages are shares of the full total. The highest-first order is what stateFor and
     * attachmentTier rely on when they read the first element.
     */
    public DemeureChunkView view(long currentDay) {
        double totalScore = totalScore(currentDay);
        List<DemeureInfluenceView> views = influences.stream()
                .map(influence -> DemeureInfluenceView.of(influence, totalScore, currentDay))
                .filter(view -> view.effectiveScore() > 0.001)
                .sorted(Comparator.comparingDouble(DemeureInfluenceView::effectiveScore).reversed())
                .toList();

        return new DemeureChunkView(dimension, chunkX, chunkZ, stateFor(views, totalScore, currentDay), attachmentTier(views), totalScore, views);
    }

    public boolean matches(String dimension, int chunkX, int chunkZ) {
        return this.dimension.equals(dimension) && this.chunkX == chunkX && this.chunkZ == chunkZ;
    }

    /**
     * Sum of bonus-adjusted, decayed scores; zero when there are no influences.
     */
    public double totalScore(long currentDay) {
        return influences.stream()
                .mapToDouble(influence -> influence.effectiveScore(currentDay))
                .sum();
    }

    public String dimension() {
        return dimension;
    }

    public int chunkX() {
        return chunkX;
    }

    public int chunkZ() {
        return chunkZ;
    }

    private List<DemeureInfluence> influencesForCodec() {
        return influences;
    }

    /**
     * Adds nature only when it is missing, so repeated calls never create a second nature entry or
     * raise its score.
     */
    private void seedNature(long day) {
        DemeureSubject nature = DemeureSubject.nature();
        for (DemeureInfluence influence : influences) {
            if (influence.matches(nature)) {
                return;
            }
        }
        influences.add(DemeureInfluence.of(nature, NATURE_SEED_SCORE, day));
    }

    /**
     * Rules are checked in order and the first match wins. For example, a stale non-natural
     * presence is reported abandoned even if its shares would otherwise make the chunk contested.
     */
    private static DemeureTerritoryState stateFor(List<DemeureInfluenceView> views, double totalScore, long currentDay) {
        if (views.isEmpty() || totalScore < NEUTRAL_MAX_SCORE) {
            return DemeureTerritoryState.NEUTRAL;
        }

        DemeureInfluenceView top = views.getFirst();
        DemeureInfluenceView second = views.size() > 1 ? views.get(1) : null;
        boolean hasPlayerInfluence = views.stream().anyMatch(view -> view.isPlayer() && view.percentage() >= LIGHT_PRESENCE_MAX);
        boolean hasNonNaturalInfluence = views.stream().anyMatch(view -> !view.isNaturalCollective() && view.percentage() >= LIGHT_PRESENCE_MAX);
        // Long.MIN_VALUE here means no non-natural view exists.
        long lastNonNaturalDay = views.stream()
                .filter(view -> !view.isNaturalCollective())
                .mapToLong(DemeureInfluenceView::lastDay)
                .max()
                .orElse(Long.MIN_VALUE);

        // Abandoned when some non-natural view holds at least 20 percent, but the most recent
        // non-natural activity is over 14 days old. For example, last active on day 10 and read on
        // day 25 gives 15 > 14.
        if (hasNonNaturalInfluence && lastNonNaturalDay != Long.MIN_VALUE && currentDay - lastNonNaturalDay > ABANDONED_DAYS) {
            return DemeureTerritoryState.ABANDONED;
        }
        // A monster collective in the lead makes the chunk abandoned unless some player holds at
        // least 20 percent.
        if (top.isHostileCollective() && !hasPlayerInfluence) {
            return DemeureTerritoryState.ABANDONED;
        }
        if (top.isNaturalCollective() && !hasPlayerInfluence) {
            return DemeureTerritoryState.WILD;
        }
        // Contested when the runner-up holds at least 20 percent and trails the leader by at most
        // 10 points. For example, 45 against 38 is contested, while 50 against 30 falls through to
        // shared.
        if (second != null && second.percentage() >= LIGHT_PRESENCE_MAX && top.percentage() - second.percentage() <= 10.0) {
            return DemeureTerritoryState.CONTESTED;
        }
        if (second != null && second.percentage() >= LIGHT_PRESENCE_MAX) {
            return DemeureTerritoryState.SHARED;
        }
        // Reached only when no runner-up holds 20 percent, so a lone leader at 50 percent or more
        // dominates.
        if (top.percentage() >= ATTACHMENT_MAX) {
            return DemeureTerritoryState.DOMINATED;
        }
        return DemeureTerritoryState.INHABITED;
    }

    /**
     * Maps the leader's share to a tier: under 20, under 50, under 75, then 75 and above. An empty
     * list gets the lowest tier.
     */
    private static String attachmentTier(List<DemeureInfluenceView> views) {
        if (views.isEmpty()) {
            return "presence legere";
        }

        double topPercentage = views.getFirst().percentage();
        if (topPercentage < LIGHT_PRESENCE_MAX) {
            return "presence legere";
        }
        if (topPercentage < ATTACHMENT_MAX) {
            return "attachement";
        }
        if (topPercentage < MAIN_INFLUENCE_MAX) {
            return "influence principale";
        }
        return "ancrage territorial";
    }
}
