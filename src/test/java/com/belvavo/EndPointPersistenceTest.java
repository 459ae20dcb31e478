/*
 * Drives endpoint saving end to end through the shared TestApp. Each change is made on a fresh
 * settings table model and saved through the controller, then checked in the database via
 * DBEndPointRepository and in the EndPointModel cache. The first test walks one endpoint through
 * add, refused duplicates, rename and delete. The second checks that the folder watcher records
 * new files, including one in a subfolder after an overflow, and stops once the folder's last
 * endpoint is deleted.
 */
package com.belvavo;

import static com.belvavo.TestApp.endPoint;
import static com.belvavo.TestApp.rowsInDb;
import static com.belvavo.TestApp.save;
import static com.belvavo.TestApp.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvavo.enums.EndPointStatus;
import com.belvavo.model.EndPointModel;
import com.belvavo.model.TemporaryEndPointModel;
import com.belvavo.model.entities.EndPoint;
import com.belvavo.repository.DBEndPointRepository;
import com.belvavo.singleton.SingletonRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EndPointPersistenceTest {

    @TempDir
    Path folder;

    @BeforeAll
    static void startApp() throws Exception {
        TestApp.start();
    }

    /**
     * Lists the stored endpoints with the given id. An empty list means none, which is what the
     * asserts compare to List.of().
     */
    private static List<EndPoint> inDb(EndPoint endPoint) {
        return SingletonRegistry.getInstance(DBEndPointRepository.class).findAll().stream()
                .filter(saved -> saved.getId().equals(endPoint.getId())).toList();
    }

    /**
     * Finds the model row holding the endpoint by id and throws NoSuchElementException when it is
     * absent.
     */
    private static int rowOf(TemporaryEndPointModel model, EndPoint endPoint) {
        return IntStream.range(0, model.getRowCount())
                .filter(row -> model.getAtIndex(row).getId().equals(endPoint.getId())).findFirst().orElseThrow();
    }

    @Test
    void endPointsAreAddedEditedAndDeletedInTheDatabase() throws Exception {
        EndPointModel endPointModel = SingletonRegistry.getInstance(EndPointModel.class);
        // INACTIVE, so the endpoint filters pass no files to it while it is saved.
        EndPoint endPoint = endPoint("http://127.0.0.1:9/a", folder, 30, EndPointStatus.INACTIVE);

        assertEquals("Successfully added EndPoint " + endPoint.getName() + ".\n", save(model -> model.add(endPoint)));
        EndPoint saved = inDb(endPoint).get(0);
        assertEquals(List.of(endPoint.getName(), endPoint.getUrl(), folder, endPoint.getFileAgeFilterValue(), EndPointStatus.INACTIVE),
                List.of(saved.getName(), saved.getUrl(), saved.getMonitoredDirectory(), saved.getFileAgeFilterValue(), saved.getEndPointStatus()));

        // One copy repeats the saved name with a new url, and the other repeats the saved url with
        // a new name. Both must be refused, and neither may be stored or cached.
        EndPoint sameName = endPoint("http://127.0.0.1:9/b", folder, 30, EndPointStatus.INACTIVE);
        sameName.setName(endPoint.getName());
        EndPoint sameUrl = endPoint("http://127.0.0.1:9/a", folder, 30, EndPointStatus.INACTIVE);
        String refused = save(model -> {
            model.add(sameName);
            model.add(sameUrl);
        });
        // The first failure is reported under sameName's name, which equals the saved endpoint's
        // name.
        assertTrue(refused.startsWith("Failed to add EndPoint" + endPoint.getName() + " due to:"), refused);
        assertTrue(refused.contains("Failed to add EndPoint" + sameUrl.getName() + " due to:"), refused);
        assertEquals(List.of(), inDb(sameName));
        assertEquals(List.of(), inDb(sameUrl));
        assertTrue(endPointModel.fetchAll().stream().noneMatch(e -> e.getId().equals(sameName.getId()) || e.getId().equals(sameUrl.getId())));

        String renamed = endPoint.getName() + "-renamed";
        assertTrue(save(model -> {
            int row = rowOf(model, endPoint);
            // The row's endpoint is copied, renamed and put back with update, which the save
            // reports as an edit.
            EndPoint edited = new EndPoint(model.getAtIndex(row));
            edited.setName(renamed);
            model.update(row, edited);
        }).startsWith("Successfully edited EndPoint " + renamed));
        assertEquals(renamed, inDb(endPoint).get(0).getName());
        assertEquals(renamed, endPointModel.fetchById(endPoint.getId()).getName());

        assertTrue(save(model -> model.delete(rowOf(model, endPoint)))
                .startsWith("Successfully deleted EndPoint " + renamed));
        assertEquals(List.of(), inDb(endPoint));
        assertEquals(null, endPointModel.fetchById(endPoint.getId()));
    }

    @Test
    void watchedFolderReportsNewFilesAndSubfoldersUntilItsLastEndPointIsDeleted() throws Exception {
        EndPoint endPoint = endPoint("http://127.0.0.1:9/watch", folder, 30, EndPointStatus.INACTIVE);
        save(model -> model.add(endPoint));

        // Up to 6 attempts 2.5 s apart, about 15 s in all, before the single report is asserted.
        Path first = folder.resolve("first.peach-data");
        // The folder is registered on the event queue's threads, so the file is written again
        // until the watcher reports it.
        for (int attempt = 0; attempt < 6 && rowsInDb("SELECT COUNT(*) FROM FileWatchReport WHERE file = ?", first.toString()) == 0; attempt++) {
            Files.writeString(first, "x");
            Thread.sleep(2500);
        }
        assertEquals(1, rowsInDb("SELECT COUNT(*) FROM FileWatchReport WHERE file = ?", first.toString()));

        // The pause lets the new subfolder be picked up before the burst.
        Path subfolder = Files.createDirectory(folder.resolve("sub"));
        Thread.sleep(1500);
        // More events than the watch service holds for a folder end in an overflow event.
        for (int i = 0; i < 5000; i++) {
            Files.createFile(folder.resolve("burst-" + i + ".txt"));
        }
        // A file in the subfolder written after the overflow must still be reported as CREATED, so
        // the tree stays watched through the overflow.
        Path nested = Files.writeString(subfolder.resolve("nested.peach-data"), "y");
        waitUntil(() -> rowsInDb("SELECT COUNT(*) FROM FileWatchReport WHERE file = ? AND fileEventOp = 'CREATED'",
                nested.toString()) == 1);

        // Deleting the folder's only endpoint withdraws the folder, so a file written afterwards
        // must leave no report within 3 s.
        save(model -> model.delete(rowOf(model, endPoint)));
        Thread.sleep(1000);
        Path late = Files.writeString(folder.resolve("late.peach-data"), "z");
        Thread.sleep(3000);
        assertEquals(0, rowsInDb("SELECT COUNT(*) FROM FileWatchReport WHERE file = ?", late.toString()));
    }
}
