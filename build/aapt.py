#!/usr/bin/env python3
"""Build step: unpacks the AARs, pins the ids that the given R files name, and runs aapt.

Writes R.java for the app, com.lenovo.lenovoabout and each AAR whose classes read their own R, and
resources.ap_ for Robolectric.  Usage: aapt.py <build dir> <framework-res.apk>
"""
import glob, os, re, shutil, subprocess, sys, zipfile

top = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
out, framework = sys.argv[1], sys.argv[2]
res = os.path.join(top, 'src/main/res')
manifest = os.path.join(top, 'src/main/AndroidManifest.xml')
given_r = [os.path.join(top, 'src/main/r/com/lenovo', p, 'R.java') for p in ('bracelet', 'lenovoabout')]


def unpack_aars():
    """classes.jar of each AAR into the class folders, its res/ kept for aapt; returns (res dirs, R packages)."""
    dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(out, 'aars', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        classes = os.path.join(out, 'test-classes' if name.startswith('androidx.test') else 'classes')
        with zipfile.ZipFile(aar) as z:
            package = re.search(rb'package="([^"]+)"', z.read('AndroidManifest.xml')).group(1).decode()
            jar = z.read('classes.jar') if 'classes.jar' in z.namelist() else None
            extracted = os.path.join(out, 'aar', name)
            if not os.path.isdir(extracted):
                z.extractall(extracted, [n for n in z.namelist() if n.startswith('res/')])
        if jar:
            jar_path = os.path.join(out, 'aar', name + '.jar')
            with open(jar_path, 'wb') as f:
                f.write(jar)
            with zipfile.ZipFile(jar_path) as j:
                names = [n for n in j.namelist() if n.endswith('.class')]
                j.extractall(classes, names)
                if any((package.replace('.', '/') + '/R$').encode() in j.read(n) for n in names):
                    packages.append(package)
        if os.path.isdir(os.path.join(extracted, 'res')) and os.listdir(os.path.join(extracted, 'res')):
            dirs.append(os.path.join(extracted, 'res'))
    return dirs, packages


def given_ids():
    """(type, name) -> id from the given R files; styleable arrays carry no id."""
    ids, kind = {}, None
    for path in given_r:
        for line in open(path, encoding='utf-8'):
            m = re.search(r'class (\w+)', line)
            if m and m.group(1) != 'R':
                kind = m.group(1)
            m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+)', line)
            if m and kind != 'styleable':
                ids[(kind, m.group(1))] = m.group(2)
    return ids


def defined(res_dirs):
    """(type, R field name) -> resource name for what the resource folders define, ids made with @+id among them."""
    found = {}
    for d in res_dirs:
        for folder in os.listdir(d):
            kind = folder.split('-')[0]
            for f in glob.glob(os.path.join(d, folder, '*')):
                text = open(f, encoding='utf-8', errors='replace').read() if f.endswith('.xml') else ''
                if kind == 'values':
                    for tag, name in re.findall(r'<(\w[\w-]*)[^>]*?\bname="([^"]+)"', text):
                        if tag == 'item':
                            t = re.search(r'<item[^>]*\btype="(\w+)"[^>]*\bname="%s"|<item[^>]*\bname="%s"[^>]*\btype="(\w+)"'
                                          % (re.escape(name), re.escape(name)), text)
                            tag = (t.group(1) or t.group(2)) if t else None
                        tag = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': None}.get(tag, tag)
                        if tag and not (tag == 'attr' and name.startswith('android:')):
                            found[(tag, name.replace('.', '_'))] = name
                else:
                    name = os.path.basename(f).split('.')[0]
                    found[(kind, name)] = name
                found.update({('id', n): n for n in re.findall(r'@\+id/(\w+)', text)})
    return found


def main():
    aar_res, packages = unpack_aars()
    merged = os.path.join(out, 'merged-res')
    shutil.rmtree(merged, ignore_errors=True)
    shutil.copytree(res, merged) if os.path.isdir(res) else os.makedirs(merged)
    have, ids = defined([merged] + aar_res), given_ids()
    os.makedirs(os.path.join(merged, 'values'), exist_ok=True)
    with open(os.path.join(merged, 'values', 'zz_public.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for (kind, name), value in sorted(ids.items()):
            if kind == 'id' and (kind, name) in have:
                f.write('    <item type="id" name="%s"/>\n' % name)
            if (kind, name) in have:
                f.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, have[(kind, name)], value))
        f.write('</resources>\n')
    gen = os.path.join(out, 'generated-sources', 'r')
    os.makedirs(gen, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '-M', manifest, '-I', framework, '-J', gen,
           '-F', os.path.join(out, 'resources.ap_'), '--auto-add-overlay',
           '--extra-packages', ':'.join(['com.lenovo.lenovoabout'] + packages), '-S', merged]
    for d in aar_res:
        cmd += ['-S', d]
    if os.path.isdir(os.path.join(top, 'src/main/assets')):
        cmd += ['-A', os.path.join(top, 'src/main/assets')]
    subprocess.run(cmd, check=True)
    # The app ships its own Manifest.java (the permission names aapt writes from the manifest).
    for java in glob.glob(os.path.join(gen, '**', 'Manifest.java'), recursive=True):
        if os.path.exists(os.path.join(top, 'src/main/java', os.path.relpath(java, gen))):
            os.remove(java)


main()
