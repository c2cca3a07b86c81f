package com.drarorix.filehelper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarorix.filehelper.entity.FileEntity.FileType;

import org.junit.Test;

import java.io.File;

public class FileTypeUtilsTest {
	private final FileTypeUtils u = FileTypeUtils.getInstance();

	@Test
	public void typeMimeAndOfficeRulesThatChooseViewerDownloadPageOrToast() {
		assertEquals(FileType.img, u.getFileType(new File("/x/Photo.JPG")));
		assertEquals(FileType.video, u.getFileType(new File("a.b.MKV")));
		assertEquals(FileType.wps_excel, u.getFileType(new File("t.xlsx")));
		assertEquals(FileType.none, u.getFileType(new File("README")));
		assertEquals(FileType.none, u.getFileType(new File("dot.")));

		assertEquals("application/vnd.ms-powerpoint", u.getNoneTypeMime("S.PPT"));
		assertEquals("application/pdf", u.getNoneTypeMime("a.pdf"));
		assertEquals("application/zip", u.getNoneTypeMime("p.zip"));
		assertEquals("*/*", u.getNoneTypeMime("noext"));
		assertEquals("*/*", u.getNoneTypeMime("x.qqq"));

		for (String office : new String[] {"a.doc", "a.DOCX", "a.xls", "a.pptx", "a.pdf"}) assertTrue(office, u.isOffice(office));
		// A bare name such as doc has no extension, so it is not office.
		for (String other : new String[] {"a.txt", "a.mp4", "a.zip", "doc"}) assertFalse(other, u.isOffice(other));
	}
}
