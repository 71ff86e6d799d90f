/*
 * Walks the files of a tests folder, relative to the working directory, and handles each readable
 * workbook whose name ends in xlsx. For each one it recalculates formulas, applies a white-font
 * solid-fill style to chosen header cells, and writes the workbook back over the same file. The
 * first sheet gets only cell A1 styled, while each later sheet also gets its top row and first
 * five columns frozen. The getRow and getCell helpers create missing rows and cells, so styling
 * never meets a null. Any exception ends the whole run with exit code 1, so files after a failing
 * one are left as they were.
 */
package main.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Applies header styling to the Excel files in the tests folder.
 */

public class StyleExcelTests {
    public static void main(String[] args) {
        try {
            File testsFolder = new File("tests");
            File[] files = testsFolder.listFiles();

            // listFiles returns null when the folder does not exist or is not a directory; an
            // empty folder gives an empty array and only prints the start message.
            if (files == null) {
                System.out.println("No files found in test folder.");
                System.exit(1);
            } else {
                System.out.println(">>> Starting");
                for (File currentFile : files) {
                    // only readable .xlsx files
                    if (currentFile != null && currentFile.isFile() && currentFile.canRead() && currentFile.getName().endsWith("xlsx")) {
                        System.out.println(">>> Styling " + currentFile.getName());

                        // Load the workbook
                        FileInputStream fis = new FileInputStream(currentFile);
                        XSSFWorkbook workbook = new XSSFWorkbook(fis);
                        // Evaluates every formula so the cached results written on save reflect
                        // current values.
                        workbook.getCreationHelper().createFormulaEvaluator().evaluateAll();

                        // First sheet: style only the top-left cell
                        XSSFSheet sheet = workbook.getSheetAt(0);
                        Cell cell = getCell(sheet, 0, 0);
                        setCellStyle(workbook, cell);
                        for (int i = 1; i < workbook.getNumberOfSheets(); i++) {
                            sheet = workbook.getSheetAt(i);
                            // Freezes columns A to E and row 1, matching the first five header
                            // cells styled below.
                            sheet.createFreezePane(5, 1);
                            setCellStyle(workbook, getCell(sheet, 0, 0));
                            setCellStyle(workbook, getCell(sheet, 0, 1));
                            setCellStyle(workbook, getCell(sheet, 0, 2));
                            setCellStyle(workbook, getCell(sheet, 0, 3));
                            setCellStyle(workbook, getCell(sheet, 0, 4));
                            // Columns F to I (indexes 5 to 8) are not styled; only J, K and L are
                            // styled besides A to E.
                            setCellStyle(workbook, getCell(sheet, 0, 9));
                            setCellStyle(workbook, getCell(sheet, 0, 10));
                            setCellStyle(workbook, getCell(sheet, 0, 11));
                        }

                        // Save the changes back to the file
                        FileOutputStream fos = new FileOutputStream(currentFile);
                        workbook.write(fos);
                        fos.close();

                        // Close workbook
                        fis.close();
                        workbook.close();
                        System.out.println(">>> DONE");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Each call creates a new style and a new font in the workbook, so styling eight cells on a
     * sheet adds eight styles rather than sharing one.
     */
    public static void setCellStyle(XSSFWorkbook wb, Cell cell) {
        // White font with a solid fill
        XSSFCellStyle style = wb.createCellStyle();
        XSSFFont whiteFont = wb.createFont();
        whiteFont.setColor(IndexedColors.WHITE.getIndex());
        style.setFont(whiteFont);
        style.setFillBackgroundColor(IndexedColors.BLACK.getIndex());
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        cell.setCellStyle(style);
    }

    public static Row getRow(XSSFSheet sheet, int row) {
        // Returns the existing row or creates it, so callers always get a non-null row.
        return sheet.getRow(row) == null ? sheet.createRow(row) : sheet.getRow(row);
    }

    public static Cell getCell(Row row, int cell) {
        return row.getCell(cell) == null ? row.createCell(cell) : row.getCell(cell);
    }

    public static Cell getCell(XSSFSheet sheet, int row, int cell) {
        Row currentRow = getRow(sheet, row);
        return getCell(currentRow, cell);
    }
}
