package com.zalronia.pythonviewer.activities

/** The edited code files. */
class EditedCodeFileActivity : FileListActivity("Edited")
