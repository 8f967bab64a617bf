#!/usr/bin/env python3
"""Builds res/raw/html, the help pages read by HtmlArchive, from the pages beside this script.

The format is what FileIO.ReadFromStream(stream, true, true) reads: a FileIO header, then gzip,
then a zip archive whose entries are html/<page> (html-<language>/<page> for a translation).
The zip entries carry their sizes in their local headers, as HtmlArchive needs.
Run it from anywhere: python3 src/main/html/make_raw_html.py
"""
import gzip, io, os, struct, zipfile

here = os.path.dirname(os.path.abspath(__file__))
out = os.path.join(here, "..", "res", "raw", "html")
HEADER_SIZE = 16

archive = io.BytesIO()
with zipfile.ZipFile(archive, "w", zipfile.ZIP_DEFLATED) as zf:
    for folder in sorted(os.listdir(here)):
        if not os.path.isdir(os.path.join(here, folder)):
            continue
        for page in sorted(os.listdir(os.path.join(here, folder))):
            info = zipfile.ZipInfo(folder + "/" + page, (2009, 1, 1, 0, 0, 0))
            info.compress_type = zipfile.ZIP_DEFLATED
            with open(os.path.join(here, folder, page), "rb") as f:
                zf.writestr(info, f.read())
payload = gzip.compress(archive.getvalue(), mtime=0)

# FileIO.WriteRiffHeader: tag, container size (payload + header size), header size, filler.
header = b"AIFF" + struct.pack("<I", len(payload) + HEADER_SIZE) + bytes([HEADER_SIZE])
header += bytes(HEADER_SIZE - 1)
with open(out, "wb") as f:
    f.write(header + payload)
