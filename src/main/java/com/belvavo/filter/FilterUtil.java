/*
 * Holds two global, append-only lists of filter predicates that any code can extend. Watcher-level
 * checks run on a path alone and endpoint-level checks run on an endpoint and path pair. Filters
 * registered at any time take part in every later check.
 */
package com.belvavo.filter;

import com.belvavo.model.entities.EndPoint;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

/**
 * Filters at two levels: watcher filters judge a file alone, endpoint filters judge a file for one
 * endpoint. A file passes a level when every filter added at that level accepts it.
 */
public class FilterUtil {

    /**
     * Static, so every caller in the program shares one set of filters; copy-on-write lists let
     * filters be added while another thread is iterating them.
     */
    private static final List<Predicate<Path>> watcherFilters = new CopyOnWriteArrayList<>();
    private static final List<BiPredicate<EndPoint, Path>> endPointFilters = new CopyOnWriteArrayList<>();

    private FilterUtil() {
    }

    public static void addWatcherFilter(Predicate<Path> filter) {
        watcherFilters.add(filter);
    }

    public static void addEndPointFilter(BiPredicate<EndPoint, Path> filter) {
        endPointFilters.add(filter);
    }

    /**
     * allMatch stops at the first filter that rejects, and returns true when no filters are
     * registered, so an empty list lets every file through.
     */
    public static boolean DoAllWatcherLevelFiltering(Path file) {
        return watcherFilters.stream().allMatch(filter -> filter.test(file));
    }

    /**
     * Same rule as the watcher level: with no endpoint filters registered, every endpoint and file
     * pair passes.
     */
    public static boolean DoAllEndPointFiltering(EndPoint endPoint, Path file) {
        return endPointFilters.stream().allMatch(filter -> filter.test(endPoint, file));
    }
}
