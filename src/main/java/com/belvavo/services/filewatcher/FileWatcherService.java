package com.belvavo.services.filewatcher;

import com.belvavo.events.EventQueueManager;
import com.belvavo.events.type.FirstEndPointTiedToPathAddedEvent;
import com.belvavo.events.type.FolderCreatedOnRootPathEvent;
import com.belvavo.events.type.LastEndPointTiedToPathRemovedEvent;
import com.belvavo.events.type.WatcherRegisteredEvent;
import com.belvavo.filter.FilterUtil;
import com.belvavo.singleton.SingletonRegistry;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watches root paths and all their sub-directories with a Java WatchService.
 * Newly created directories are reported with FolderCreatedOnRootPathEvent and registered as well,
 * other events that pass the watcher-level filtering are posted as WatcherRegisteredEvent.
 */
public class FileWatcherService {
    private static Logger logger = LoggerFactory.getLogger(FileWatcherService.class);

    private WatchService watchService;

    //A concurrently accessed map that maps watchkeys to the root-paths of watched directories
    private final Map<WatchKey, Path> keyToRootMap = new ConcurrentHashMap<>();

    /**
     * Each root maps to the keys of every directory registered under it, so the whole tree can be
     * cancelled together.
     */
    private final Map<Path, Set<WatchKey>> rootToKeysMap = new ConcurrentHashMap<>();

    private final EventQueueManager eventQueueManager;

    /**
     * The process exits if no watch service can be created. The listeners are registered before
     * start() so the watcher thread never posts to a service that cannot react.
     */
    private FileWatcherService() {
        try {
            this.watchService = FileSystems.getDefault().newWatchService();
        } catch (UnsupportedOperationException | IOException exception) {
            logger.error("App cannot instantiate Watcher Service due to{}.App is exiting...",exception.getMessage());
            System.exit(1);//The app cannot run without the watcher service
        }

        eventQueueManager = SingletonRegistry.getInstance(EventQueueManager.class);

        eventQueueManager.register(FirstEndPointTiedToPathAddedEvent.class, event -> {
            registerNewPath(event.getPath(), event.getPath());
        });

        eventQueueManager.register(LastEndPointTiedToPathRemovedEvent.class, event -> {
            stopWatchingPath(event.getPath());
        });

        eventQueueManager.register(FolderCreatedOnRootPathEvent.class, event -> {
            registerNewPath(event.getRootPath(), event.getFolderPath());
        });

        start();
    }

    /**
     * Registers a single directory to the watch service and records its key under the given root path.
     *
     * @param rootPath root path the directory belongs to
     * @param path     directory to register
     */
    private void registerPathToService(Path rootPath, Path path) {
        try {
            WatchKey watchKey =
                    //we specify Kinds as this to set what kind of events will be triggered on this WatchService
                    path.register(
                            this.watchService,
                            StandardWatchEventKinds.ENTRY_CREATE,
                            StandardWatchEventKinds.ENTRY_DELETE,
                            StandardWatchEventKinds.ENTRY_MODIFY,
                            StandardWatchEventKinds.OVERFLOW
                    );

            //Map keys to respective root paths
            this.keyToRootMap.put(watchKey, rootPath);
            // A root collects one key per directory, including subfolders created later and
            // registered under the same root.
            this.rootToKeysMap.computeIfAbsent(rootPath, r -> new HashSet<>()).add(watchKey);

            logger.info("Successfully registered path:{}",path.toString());
        } catch (Exception exception) {
            logger.error("Failed to register path:{} to Watcher Service due to{}.",path.toString(),exception.getMessage());
        }
    }

    /**
     * Registers the given path and all directories below it to the watch service.
     *
     * @param rootPath        root path the registered directories belong to
     * @param registeringPath path whose directory tree is registered
     */
    public void registerNewPath(Path rootPath, Path registeringPath) {
        try {
            // Each directory is registered before its children are visited. Plain files are
            // skipped because a WatchService only watches directories.
            Files.walkFileTree(registeringPath, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                    registerPathToService(rootPath, dir);
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFileFailed(Path file, IOException exception) {
                    // An unreadable folder is skipped, so the rest of the tree is still registered.
                    logger.error("Failed to visit:{} due to{}", file, exception.getMessage());
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException exception) {
            // An IOException ends the walk, and directories registered before it stay watched.
            logger.error("Error happened during visiting file tree due to{}",exception.getMessage());
        }
    }

    /**
     * This method stops observing a root path and all its sub-paths.
     *
     * @param rootPath root-path to remove and stop listening to
     */
    private void stopWatchingPath(Path rootPath) {
        //Retrieve all keys associated with the root path and cancel them; a root that holds none
        //(its registration failed, or it was stopped before) has nothing to cancel
        rootToKeysMap.getOrDefault(rootPath, Set.of()).forEach(key -> {
            // A cancelled key is no longer valid, so it is removed from keyToRootMap. Events still
            // queued on it are not delivered.
            key.cancel();
            boolean valid = key.isValid();
            if (!valid) {
                //The key is no longer valid so it is removed from the map
                keyToRootMap.remove(key);
            }
        });

        //Remove the root path from the rootToKeysMap since we are done watching it
        rootToKeysMap.remove(rootPath);

        //log
        logger.info("Stopped watching path{}",rootPath.toString());
    }

    /**
     * Posts a FolderCreatedOnRootPathEvent for newly created directories, otherwise posts a
     * WatcherRegisteredEvent if the path passes the watcher-level filtering.
     *
     * @param watchedRootPath root path this event belongs to
     * @param eventPath       path of file where event occured
     * @param eventType       what event occured on eventPath
     */
    private void processWatcherEvent(Path watchedRootPath, Path eventPath, WatchEvent.Kind<?> eventType) {
        // A new directory is not passed on as a file event. Its FolderCreatedOnRootPathEvent
        // handler registers its tree under the same root, so nested folders become watched.
        if (eventType == StandardWatchEventKinds.ENTRY_CREATE && /*check weather created file is a folder or not*/Files.isDirectory(eventPath)) {
            eventQueueManager.post(new FolderCreatedOnRootPathEvent(watchedRootPath,eventPath));
        } else if (FilterUtil.DoAllWatcherLevelFiltering(eventPath)) {
            eventQueueManager.post(new WatcherRegisteredEvent(watchedRootPath,eventPath,eventType));
        }
    }



    public void start() {
        logger.info("Watcher Service started working");
        // Start a new thread to listen for file changes
        Thread watcherThread = new Thread(() -> {
            try {
                while (true) {
                    // Blocks until some registered key has been signalled.
                    WatchKey takeKey = watchService.take();

                    for (WatchEvent<?> event : takeKey.pollEvents()) {
                        // An overflow stands for lost events and names no file (its context is null).
                        if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
                            continue;
                        }
                        //make needed conversions here
                        Path watchedKeyPath = (Path) takeKey.watchable();
                        Path watchedKeyRootPath = this.keyToRootMap.get(takeKey);
                        Path fullPath = watchedKeyPath.resolve((Path) event.context());

                        logger.info("Watcher level event occurred on file:{},type of event:{}",fullPath.toString(),event.kind());
                        processWatcherEvent(watchedKeyRootPath,fullPath,event.kind());

                    }

                    // A key must be reset or it is never signalled again. False means the key was
                    // cancelled or its directory is gone.
                    boolean valid = takeKey.reset();
                    if (!valid) {
                        //The key is no longer valid so it is removed from the map
                        this.keyToRootMap.remove(takeKey);
                    }
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag, and the watch loop ends.
                Thread.currentThread().interrupt();
            }
        });
        // As a daemon thread it does not keep the JVM running.
        watcherThread.setDaemon(true);
        watcherThread.start();
    }
}
