/*
 * Builds sample workbooks in a temporary tests folder, runs StyleExcelTests as a separate JVM
 * whose working directory is that folder's parent, then reopens the workbooks to check what the
 * child process left in them. start builds the child command from this JVM's java.home and class
 * path, and isHeader is the shared check for a header look: a white font over a solid fill.
 */
package main.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.PaneInformation;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs StyleExcelTests as a user does: a child java process in a folder holding tests/.
 */

public class StyleExcelTestsTest {
    /**
     * Gives each test a fresh, empty root, so the no-folder case never sees the other test's
     * files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void stylesEveryWorkbookInTestsFolder() throws Exception {
        File tests = folder.newFolder("tests");
        File[] books = { new File(tests, "one.xlsx"), new File(tests, "two.xlsx") };
        for (File book : books) {
            try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(book)) {
                Row summary = wb.createSheet("Summary").createRow(0);
                // Data!A2 and Data!B2 are set to 2 and 3 below, so the recalculated value checked
                // later is 2 + 3 = 5.0.
                summary.createCell(0).setCellFormula("Data!A2+Data!B2");
                summary.createCell(1).setCellValue("total");
                XSSFSheet data = wb.createSheet("Data");
                Row header = data.createRow(0);
                // Twelve header cells let the later loop see both styled and unstyled columns.
                for (int c = 0; c < 12; c++) {
                    header.createCell(c).setCellValue("H" + c);
                }
                data.createRow(1).createCell(0).setCellValue(2);
                data.getRow(1).createCell(1).setCellValue(3);
                wb.write(out);
            }
        }
        // A file that is not a workbook, which must come back unchanged.
        Path notes = Files.writeString(tests.toPath().resolve("notes.txt"), "leave me");

        Process run = start(folder.getRoot());
        // Reading all output before waitFor keeps the child from stalling on a full pipe, and the
        // text becomes the failure message.
        String output = new String(run.getInputStream().readAllBytes());
        assertEquals(output, 0, run.waitFor());

        for (File book : books) {
            try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(book))) {
                XSSFSheet summary = wb.getSheetAt(0);
                assertEquals(5.0, summary.getRow(0).getCell(0).getNumericCellValue(), 0);
                assertTrue(isHeader(wb, summary.getRow(0).getCell(0).getCellStyle()));
                assertFalse(isHeader(wb, summary.getRow(0).getCell(1).getCellStyle()));
                XSSFSheet data = wb.getSheetAt(1);
                PaneInformation pane = data.getPaneInformation();
                assertEquals(5, pane.getVerticalSplitPosition());
                assertEquals(1, pane.getHorizontalSplitPosition());
                for (int c = 0; c < 12; c++) {
                    // Columns 0 to 4 and 9 to 11 should look like headers while 5 to 8 should not,
                    // so c = 3 expects true, c = 6 false and c = 10 true.
                    assertEquals("column " + c, c < 5 || c > 8, isHeader(wb, data.getRow(0).getCell(c).getCellStyle()));
                }
            }
        }
        assertEquals("leave me", Files.readString(notes));
    }

    @Test
    public void failsWithoutTestsFolder() throws Exception {
        Process run = start(folder.getRoot());
        String output = new String(run.getInputStream().readAllBytes());
        assertEquals(1, run.waitFor());
        assertTrue(output, output.contains("No files found in test folder."));
    }

    private static Process start(File dir) throws Exception {
        String java = System.getProperty("java.home") + "/bin/java";
        // Reusing the test class path lets the child load StyleExcelTests and POI, and merging
        // stderr lets the message check see error output too.
        return new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "main.java.StyleExcelTests")
                .directory(dir).redirectErrorStream(true).start();
    }

    private static boolean isHeader(XSSFWorkbook wb, CellStyle style) {
        // Both the white font and the solid fill are needed, so a cell with only one of them does
        // not count as a header.
        return wb.getFontAt(style.getFontIndex()).getColor() == IndexedColors.WHITE.getIndex()
                && style.getFillPattern() == FillPatternType.SOLID_FOREGROUND;
    }
}
