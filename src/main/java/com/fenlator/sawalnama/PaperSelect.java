package com.fenlator.sawalnama;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 * Test-mode question selection: proportional allocation into topics and a
 * difficulty-aware draw within each topic. Deterministic once a Random is seeded.
 *
 * Two rules observed all along:
 *  - Figure-dependent questions never enter sampling.
 *  - The pool dedupes by normalised question text keeping the FIRST occurrence.
 */
public class PaperSelect {

    /** Easy / medium / hard shares for a difficulty mix. */
    private static double[] ratios(String diff) {
        // The keys are capitalised, unlike tierOf's lowercase values. Any other value, null
        // included, gets the medium mix. Easy has no hard share; shortfalls are filled through
        // fillOrder.
        if ("Easy".equals(diff)) return new double[]{0.70, 0.30, 0.0};
        if ("Hard".equals(diff)) return new double[]{0.20, 0.30, 0.50};
        return new double[]{0.40, 0.40, 0.20};
    }

    /**
     * Entries must already be in normalize() form (trimmed, single-spaced, lowercase), because
     * lookups compare against normalize(q.text).
     */
    static final String[] FIGURE_ITEMS = {
            "identify the given net:",
            "the given bar graph shows the favourite colours of the students. how many students like yellow colour?",
            "according to the given line graph, the colour most liked by the girls is:",
            "the time on the given clock is:",
    };
    private static final Set<String> FIGURE_SET = new HashSet<>();
    static {
        for (String s : FIGURE_ITEMS) FIGURE_SET.add(s);
    }

    public static String normalize(String s) {
        // All null texts share the key "", so only the first of them survives dedupe.
        if (s == null) return "";
        return s.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    public static boolean isFigureItem(Q q) {
        return FIGURE_SET.contains(normalize(q.text));
    }

    private static boolean inScope(Q q, int cls, String subject) {
        // Class-0 questions count for every class up to 5. subject must not be null.
        boolean classOk = (q.cls == cls) || (q.cls == 0 && cls <= 5);
        return classOk && subject.equals(q.subject);
    }

    /** Per selected topic: in-scope, non-figure, deduped pool (first occurrence kept). */
    public static LinkedHashMap<String, List<Q>> topicPools(List<Q> cat, int cls, String subject, List<String> topics) {
        LinkedHashMap<String, List<Q>> out = new LinkedHashMap<>();
        // seen is shared across topics, so a text already taken by an earlier topic is skipped in
        // later ones; topic order decides which topic keeps it.
        Set<String> seen = new HashSet<>();
        for (String t : topics) {
            List<Q> pool = new ArrayList<>();
            for (Q q : cat) {
                if (!inScope(q, cls, subject)) continue;
                if (!t.equals(q.topic)) continue;
                if (isFigureItem(q)) continue;
                String k = normalize(q.text);
                if (seen.add(k)) pool.add(q);
            }
            out.put(t, pool);
        }
        return out;
    }

    /** Unique pool size for topic(s). */
    public static int uniqueCount(List<Q> cat, int cls, String subject, List<String> topics) {
        int n = 0;
        for (List<Q> p : topicPools(cat, cls, subject, topics).values()) n += p.size();
        return n;
    }

    /** Unique pool size for a single topic. */
    public static int topicUniqueCount(List<Q> cat, int cls, String subject, String topic) {
        List<String> one = new ArrayList<>();
        one.add(topic);
        return uniqueCount(cat, cls, subject, one);
    }

    private static int tierOf(String difficulty) {
        // Matching is case-sensitive; anything else, including null, counts as medium.
        if ("easy".equals(difficulty)) return 0;
        if ("hard".equals(difficulty)) return 2;
        return 1; // medium
    }

    /** Order in which tiers fill a shortfall. */
    private static int[] fillOrder(String diff) {
        // Medium is always tried first when the ratio share cannot be met.
        if ("Easy".equals(diff)) return new int[]{1, 2, 0}; // medium, hard, easy
        if ("Hard".equals(diff)) return new int[]{1, 0, 2}; // medium, easy, hard
        return new int[]{1, 0, 2};                          // medium, easy, hard
    }

    /** Largest-remainder apportionment of {@code total} across the given weights. Ties in
     *  the fractional remainder go to the EARLIER index, so an equal split of 10 over three
     *  equal weights yields {4,3,3}. */
    static int[] largestRemainder(int total, double[] weights) {
        int n = weights.length;
        int[] out = new int[n];
        double sum = 0;
        for (double w : weights) sum += w;
        // All-zero weights or a non-positive total yield all zeros.
        if (sum <= 0 || total <= 0) return out;
        double[] rem = new double[n];
        int got = 0;
        for (int i = 0; i < n; i++) {
            // Example: total 5, weights {0.7,0.3,0} gives exact {3.5,1.5,0}, floors {3,1,0},
            // leftover 1. The remainders tie, so index 0 wins: {4,1,0}.
            double exact = total * weights[i] / sum;
            out[i] = (int) Math.floor(exact);
            rem[i] = exact - out[i];
            got += out[i];
        }
        int leftover = total - got;
        while (leftover > 0) {
            int best = -1;
            for (int i = 0; i < n; i++) {
                if (best < 0 || rem[i] > rem[best]) best = i;
            }
            out[best]++;
            // Marking the remainder -1 gives each index at most one extra unit. The leftover is
            // below n, so this always suffices.
            rem[best] = -1;
            leftover--;
        }
        return out;
    }

    /** Difficulty-aware draw from a topic pool. */
    private static List<Q> drawFromTopic(List<Q> pool, int want, String diff, Random rnd) {
        List<Q> picked = new ArrayList<>();
        if (want <= 0 || pool.isEmpty()) return picked;
        List<Q>[] tiers = new List[3]; // easy, medium, hard
        for (int i = 0; i < 3; i++) tiers[i] = new ArrayList<Q>();
        for (Q q : pool) tiers[tierOf(q.difficulty)].add(q);
        // Each tier is shuffled and its first take[i] entries are used, so the picks are a random
        // subset per tier.
        for (int i = 0; i < 3; i++) Collections.shuffle(tiers[i], rnd);
        int[] take = largestRemainder(want, ratios(diff));
        // Shares are capped by what each tier holds. The gap is refilled below, so picked has
        // min(want, pool size) items.
        for (int i = 0; i < 3; i++) take[i] = Math.min(take[i], tiers[i].size());
        int left = want;
        for (int i = 0; i < 3; i++) left -= take[i];
        for (int idx : fillOrder(diff)) {
            if (left <= 0) break;
            int extra = Math.min(left, tiers[idx].size() - take[idx]);
            take[idx] += extra;
            left -= extra;
        }
        for (int i = 0; i < 3 && left > 0; i++) {
            int extra = Math.min(left, tiers[i].size() - take[i]);
            take[i] += extra;
            left -= extra;
        }
        // Picks come out grouped easy, medium, hard; select shuffles them afterwards.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < take[i]; j++) picked.add(tiers[i].get(j));
        }
        return picked;
    }

    public static class Result {
        /** Fresh-shuffled copies drawn for the quiz (option order randomised per item). */
        public List<Q> items = new ArrayList<>();
        /** The source pool question behind each item, in the same order. */
        public List<Q> sources = new ArrayList<>();
        public int requested;
        public int poolSize;
        public boolean shortfall;
        public int easy, medium, hard;
    }

    /**
     * Select up to {@code n} items from {@code topics}: proportional allocation into topics,
     * difficulty-aware draw within each, then all drawn questions shuffled together so
     * topics interleave. Options are re-shuffled per quiz (fresh copies via shuffled()).
     */
    public static Result select(List<Q> cat, int cls, String subject, List<String> topics, int n, String diff, Random rnd) {
        Result r = new Result();
        r.requested = n;
        LinkedHashMap<String, List<Q>> pools = topicPools(cat, cls, subject, topics);
        int unique = 0;
        for (List<Q> p : pools.values()) unique += p.size();
        r.poolSize = unique;
        // target is capped at the unique pool, and shortfall records that the request could not be
        // met.
        int target = Math.min(n, unique);
        r.shortfall = unique < n;

        if (target <= 0) return r;
        // When fewer items are requested than topics, only the topics with questions and the
        // largest quotas get items; the rest are dropped.
        List<String> keys = new ArrayList<>(pools.keySet());
        double[] caps = new double[keys.size()];
        for (int i = 0; i < keys.size(); i++) caps[i] = pools.get(keys.get(i)).size();
        // Quotas are proportional to pool sizes, so no quota exceeds its topic's pool, and empty
        // pools get 0.
        int[] quota = largestRemainder(target, caps);
        if (target < keys.size()) {
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < keys.size(); i++) if (caps[i] > 0) order.add(i);
            // Topics are ranked by quota, highest first, with ties going to the earlier topic.
            Collections.sort(order, (a, b) -> quota[b] != quota[a] ? quota[b] - quota[a] : a - b);
            Set<Integer> keep = new HashSet<>(order.subList(0, Math.min(target, order.size())));
            int kept = 0;
            for (int i = 0; i < keys.size(); i++) {
                if (keep.contains(i)) {
                    // Each kept topic gets at least one item, bounded by what remains of target.
                    quota[i] = Math.max(1, Math.min(quota[i], target - kept));
                    kept += quota[i];
                } else {
                    quota[i] = 0;
                }
            }
            int sum = 0;
            for (int q : quota) sum += q;
            // Trims any excess from the first topic onward, never taking a quota below 1.
            for (int i = 0; sum > target && i < keys.size(); ) {
                if (quota[i] > 1) { quota[i]--; sum--; }
                else i++;
            }
            // Tops up from the kept topic with the largest pool, the first one on ties.
            while (sum < target) {
                int best = -1;
                for (int i = 0; i < keys.size(); i++) {
                    if (!keep.contains(i)) continue;
                    if (best < 0 || pools.get(keys.get(i)).size() > pools.get(keys.get(best)).size()) best = i;
                }
                if (best < 0) break;
                quota[best]++;
                sum++;
            }
        } else {
            // every selected topic gets at least one whenever the request covers them
            for (int recipient = 0; recipient < keys.size(); recipient++) {
                // Each zero-quota topic with questions takes one item from the largest quota
                // (first on ties). This stops once no topic has more than one to spare.
                if (quota[recipient] > 0 || caps[recipient] == 0) continue;
                int donor = -1;
                for (int i = 0; i < keys.size(); i++) {
                    if (donor < 0 || quota[i] > quota[donor]) donor = i;
                }
                if (donor < 0 || quota[donor] <= 1) break;
                quota[donor]--;
                quota[recipient] = 1;
            }
        }
        List<Q> pool = new ArrayList<>();
        for (int ki = 0; ki < keys.size(); ki++) {
            pool.addAll(drawFromTopic(pools.get(keys.get(ki)), quota[ki], diff, rnd));
        }
        // The final shuffle interleaves topics and tiers.
        Collections.shuffle(pool, rnd);
        for (Q q : pool) {
            r.sources.add(q);
            // items holds option-shuffled copies; sources holds the originals at the same index.
            r.items.add(q.shuffled(rnd));
            int t = tierOf(q.difficulty);
            if (t == 0) r.easy++;
            else if (t == 2) r.hard++;
            else r.medium++;
        }
        return r;
    }
}
