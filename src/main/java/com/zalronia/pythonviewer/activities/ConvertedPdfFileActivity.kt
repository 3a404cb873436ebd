package com.zalronia.pythonviewer.activities

/** The converted PDF files. */
class ConvertedPdfFileActivity : FileListActivity("PDF", "pdf")
